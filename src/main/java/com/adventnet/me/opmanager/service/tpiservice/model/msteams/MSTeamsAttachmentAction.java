package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

/**
 * A card action; its type (such as Action.OpenUrl) is set by the caller.
 */
public class MSTeamsAttachmentAction extends MSTeamsAttachmentElement {

	public MSTeamsAttachmentAction(String url, String title) {
		super(null);
		properties.put("url", url).put("title", title);
	}
}
