package cn.sharesdk.framework;

/**
 * Stand-in for the share library's platform type. Sharing goes through Android's share chooser
 * (Util.showShare), so no platform object is ever made.
 */
public class Platform {
}
