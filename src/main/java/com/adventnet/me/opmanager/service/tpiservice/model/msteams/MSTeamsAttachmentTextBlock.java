/*
 * An Adaptive Card TextBlock element whose text, weight, size, wrap, spacing and subtle flag are
 * stored as properties; each setter overwrites only its own key.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

public class MSTeamsAttachmentTextBlock extends MSTeamsAttachmentElement {

	public MSTeamsAttachmentTextBlock(String text) {
		super("TextBlock");
		properties.put("text", text);
	}

	public MSTeamsAttachmentTextBlock(String text, String weight, String size) {
		// Chains to the one-argument constructor so the type and text are set before weight and
		// size.
		this(text);
		setWeight(weight);
		properties.put("size", size);
	}

	public void setWrap(boolean wrap) {
		properties.put("wrap", wrap);
	}

	public void setWeight(String weight) {
		properties.put("weight", weight);
	}

	public void setSpacing(String spacing) {
		properties.put("spacing", spacing);
	}

	public void setSubtle(boolean subtle) {
		// Stored under the key "isSubtle", not "subtle".
		properties.put("isSubtle", subtle);
	}
}
