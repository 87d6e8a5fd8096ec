/*
 * Chains lock settings for a slide's root group. The setters that pass a value on call the
 * matching GroupBuilder method and then return this same builder, so calls can be strung together
 * in one expression and keep the SlideGroupBuilder type.
 */
package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.GroupLocks;
import com.lanrobex.office.powerpoint.link.Link;

/**
 * Builds the root group of a slide; its setters chain.
 */
public class SlideGroupBuilder extends GroupBuilder {
	public SlideGroupBuilder(Link link, String name) {
		super(link, name);
	}

	public SlideGroupBuilder setLocks(GroupLocks locks) {
		return this;
	}

	public SlideGroupBuilder setNoUngroup(boolean value) {
		return this;
	}

	public SlideGroupBuilder setNoRotate(boolean value) {
		// This calls the parent's setNoRotation, whose name differs from this method's.
		super.setNoRotation(value);
		return this;
	}

	public SlideGroupBuilder setNoChangeAspect(boolean value) {
		super.setNoChangeAspect(value);
		return this;
	}

	public SlideGroupBuilder lockGroup() {
		super.lockGroup();
		return this;
	}

	public SlideGroupBuilder setNoMove(boolean value) {
		super.setNoMove(value);
		return this;
	}

	public SlideGroupBuilder setNoResize(boolean value) {
		super.setNoResize(value);
		return this;
	}

	public SlideGroupBuilder setNoSelect(boolean value) {
		super.setNoSelect(value);
		return this;
	}
}
