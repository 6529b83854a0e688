package sdk.core.util.logging;

/**
 * The chat SDK's logger under the name HelpchatterActivity imports.
 */
public class SdkLogger extends support.sdk.internal.logging.SdkLogger {
}
