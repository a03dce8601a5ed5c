package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.adviews.video.NetPromptView;

/**
 * Remembers which prompt view and type it belongs to so confirming removes that view and decides
 * whether to continue.
 */
final class NetPromptConfirmListener implements View.OnClickListener {
	
	private final VideoAdPresenter owner;
	private final NetPromptView promptView;
	private final VideoAdPresenter.PromptType promptType;
	
	private NetPromptConfirmListener(VideoAdPresenter owner, NetPromptView promptView, VideoAdPresenter.PromptType promptType) {
		this.owner = owner;
		this.promptView = promptView;
		this.promptType = promptType;
	}
	
	public static View.OnClickListener create(VideoAdPresenter owner, NetPromptView promptView, VideoAdPresenter.PromptType promptType) {
		return new NetPromptConfirmListener(owner, promptView, promptType);
	}

	@Override
	public void onClick(View v) {
		owner.onNetPromptConfirm(promptView, promptType, v);
	}

}
