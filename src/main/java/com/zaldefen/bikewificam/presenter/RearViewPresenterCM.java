/*
 * Subclass that keeps all RearViewPresenter behaviour and adds nothing.
 */
package com.zaldefen.bikewificam.presenter;

import com.zaldefen.bikewificam.ui.IRearView;

public class RearViewPresenterCM extends RearViewPresenter{

	public RearViewPresenterCM(IRearView iRearView) {
		super(iRearView);
	}

}
