/*
 * Plain holder for an effect's name, description and an int image value, each set and read through
 * its own accessor pair, with no checks.
 */
package com.fentatix.campro;

public class Effect {

	private String effectName;
	private String effectDesc;
	private int effectImage;

	public String getEffectName() {
		return effectName;
	}

	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}

	public void setEffectDesc(String effectDesc) {
		this.effectDesc = effectDesc;
	}

	public String getEffectDesc() {
		return effectDesc;
	}

	public void setEffectImage(int effectImage) {
		this.effectImage = effectImage;
	}

	public int getEffectImage() {
		return effectImage;
	}

}
