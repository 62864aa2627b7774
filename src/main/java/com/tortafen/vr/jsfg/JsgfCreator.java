/*
 * Builds JSGF grammar text from grammar items. The constructor appends a header naming the
 * grammar, then a public rule listing each item's main rule name as an alternative, then each
 * item's own rule, followed by a target rule when the item has one. toString returns the
 * accumulated text.
 */
package com.tortafen.vr.jsfg;

public class JsgfCreator {
	StringBuilder mStringBuilder;

	public JsgfCreator(String name, JsgfItem... jsgfItems) {
		mStringBuilder = new StringBuilder();
		mStringBuilder.append(getHeader(name));
		// No newline follows the main rule, so the first item's rule continues on the same line,
		// e.g. "public <g> =<call>|<play>;<call>=...".
		mStringBuilder.append(getMainCommand(jsgfItems));
		for (JsgfItem jsgfItem : jsgfItems) {
			mStringBuilder.append(getEachCommand(jsgfItem));
		}
	}

	private String getHeader(String name) {

		String grammar = "grammar " + name + ";";
		String jsgf = "public <" + name + "> =";
		return "#JSGF V1.0;" + "\n\n" + grammar + "\n\n" + jsgf + "\n";
	}

	private String getEachCommand(JsgfItem jsgfItem) {
		StringBuilder sb = new StringBuilder();
		JsgfSubItem mainItem = jsgfItem.getMainItem();
		JsgfSubItem targetItem = jsgfItem.getTargetItem();
		boolean containSubItem = (targetItem != null) ? true : false;
		boolean isMutileField = jsgfItem.getIsMutileField();
		String targetItemName = (containSubItem) ? targetItem.getName() : null;

		sb.append("<");
		sb.append(mainItem.getName());
		sb.append(">");
		sb.append("=");

		// With target "app", a multi-field command "打開<>" has its "<>" replaced to give "打開<app>",
		// while a plain command "打開" gets "<app>" appended to give the same text.
		for (String line : mainItem.getCommnadList()) {
			if (containSubItem) {
				String str = "<" + targetItem.getName() + ">";
				if (isMutileField)
					line = line.replace("<>", str);
				else
					line += str;

			}
			sb.append(line);
			sb.append("|");
		}

		sb.append(";");
		sb.append("\n");

		if (containSubItem) {
			sb.append("<");
			sb.append(targetItemName);
			sb.append(">");
			sb.append("=");
			for (String field : targetItem.getCommnadList()) {
				sb.append(field);
				sb.append("|");
			}
			sb.append(";");
			sb.append("\n");
		}

		// Drops the separator after the last alternative; an empty command list yields "<name>=;".
		return sb.toString().replace("|;", ";");
	}

	private String getMainCommand(JsgfItem[] jsgfItem) {
		StringBuilder sb = new StringBuilder();
		for (JsgfItem obj : jsgfItem) {
			sb.append("<");
			sb.append(obj.getMainItem().getName());
			sb.append(">");
			sb.append("|");
		}
		sb.append(";");
		return sb.toString().replace("|;", ";");
	}

	public String toString() {
		return mStringBuilder.toString();
	}
}
