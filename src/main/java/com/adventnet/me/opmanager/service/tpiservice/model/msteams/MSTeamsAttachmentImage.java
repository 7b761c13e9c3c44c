/*
 * An Adaptive Card Image element: typed "Image", with style, url and size stored in the element's
 * properties.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

public class MSTeamsAttachmentImage extends MSTeamsAttachmentElement {

	public MSTeamsAttachmentImage(String style, String url, String size) {
		super("Image");
		properties.put("style", style).put("url", url).put("size", size);
	}
}
