package lib.common.core.logging;

/**
 * The chat SDK's logger under the name InitMessageStore and UserSession import.
 */
public class SdkLogger extends support.sdk.internal.logging.SdkLogger {
}
