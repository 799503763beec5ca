package com.zaldefen.bikewificam.ui.main;

/**
 * 主界面
 */
public class HomeActivity extends HomeActivityBase {

}
