/*
 * Serializable node of a menu tree. It holds text fields for label, logo, type and index, plus a
 * list of child items that are MenuItemVO themselves.
 */
package it.obvara.android.sportmediaset.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One side-menu entry; its sub-items list is never null.
 */
public class MenuItemVO implements Serializable {

	private String label				  = null;
	private String imglogo				  = null;
	private String type					  = null;
	private String index				  = null;
	/**
	 * The depth defaults to 0 and can only be set, since there is no getter here.
	 */
	private int submenuDepth			  = 0;
	private List<MenuItemVO> listSubMenu  = new ArrayList<MenuItemVO>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImglogo() {
		return imglogo;
	}

	public void setImglogo(String imglogo) {
		this.imglogo = imglogo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setSubmenuDepth(int submenuDepth) {
		this.submenuDepth = submenuDepth;
	}

	/**
	 * The live list is returned, so children are added through it; each child carries its own
	 * list, which allows nesting to any depth.
	 */
	public List<MenuItemVO> getListSubMenu() {
		return listSubMenu;
	}

}
