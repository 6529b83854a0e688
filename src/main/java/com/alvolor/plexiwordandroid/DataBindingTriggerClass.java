package com.alvolor.plexiwordandroid;

import androidx.databinding.BindingBuildInfo;

/**
 * This class is used to trigger the activation of the build system's data binding processing.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
