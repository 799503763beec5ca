package com.zaldefen.bikewificam.ui.main;

/**
 * APP主界面
 */
public class MainActivity extends MainActivityBase {

}
