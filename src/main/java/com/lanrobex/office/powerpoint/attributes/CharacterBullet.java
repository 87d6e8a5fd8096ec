/*
 * Paragraph bullet drawn as a single character.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * A bullet character.
 */
public class CharacterBullet extends BulletValue {
	private final char character;

	private CharacterBullet(char character) {
		this.character = character;
	}

	/**
	 * Returns the base type, so callers can store it in the same place as NoBullet. Each call
	 * makes a new object.
	 */
	public static BulletValue create(char character) {
		return new CharacterBullet(character);
	}

	public char getCharacter() {
		return character;
	}
}
