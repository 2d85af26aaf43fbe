/*
 * Serializable so that lists of headers can travel in an Intent, as HeaderConfigActivity reads
 * them with getSerializableExtra.
 */
package com.zenlanor.lib173.widget.scrollableheader;

import java.io.Serializable;

/**
 * One tab of the scrollable header: its id, its title, the colour of its text and line when
 * selected (hex without '#', null for the default colour), and whether it is marked.
 */
public interface HeaderObject extends Serializable {

	String getHeaderId();

	String getHeaderTitle();

	String getColor();

	boolean isMark();
}
