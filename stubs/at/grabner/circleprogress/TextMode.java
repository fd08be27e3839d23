// Small stand-in for the CircleProgressView library (at.grabner.circleprogress), written for this app from its callers.
package at.grabner.circleprogress;

public enum TextMode {
    TEXT, PERCENT, VALUE
}
