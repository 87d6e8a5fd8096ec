package com.lanrobex.office.powerpoint.attributes;

/**
 * Character attributes: 101 shadow, 104 size (1/100 pt), 105 bold, 106 italic, 107 colour,
 * 110 underline, 113 strike, 119 baseline, 126-131 font references.
 */
public class CharacterAttributes extends AttributeSet {
	private CharacterAttributes next;

	public CharacterAttributes() {
		super();
	}

	public void setNext(CharacterAttributes next) {
		this.next = next;
	}

	public CharacterAttributes getNext() {
		return next;
	}
}
