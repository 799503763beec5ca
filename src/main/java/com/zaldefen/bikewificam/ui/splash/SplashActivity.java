/*
 * An empty subclass that takes all its splash behavior from SplashActivityBase.
 */
package com.zaldefen.bikewificam.ui.splash;

public class SplashActivity extends SplashActivityBase {
}
