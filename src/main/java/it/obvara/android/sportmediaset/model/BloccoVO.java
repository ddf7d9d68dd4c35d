/*
 * Serializable holder for one block's number and position. Both are plain strings, null until set,
 * and are never parsed or checked.
 */
package it.obvara.android.sportmediaset.model;

import java.io.Serializable;

/**
 * Block of a lancio: its number and its position (centrale, sinistra, destra).
 */
public class BloccoVO implements Serializable {

	private String num					  = null;
	private String pos					  = null;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

}
