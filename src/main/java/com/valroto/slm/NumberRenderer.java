/*
 * Draws non-negative numbers with digit-strip images. toDigits splits a value into decimal digits,
 * most significant first. drawDigits cuts the strip into 11 equal cells and draws one cell per
 * entry from left to right, shifting the start point by the anchor. drawScore and drawScoreChange
 * put the 11th cell in front of the digits, and drawScoreChange picks its image by the sign of the
 * number. The class also holds the story tip lines and a rectangle overlap test.
 */
package com.valroto.slm;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtils;

public final class NumberRenderer {

	public static final String[] tips = { "传说每逢农历的兔年，兔子们都将有机会跳到月亮上去，修为正果...",
			"然而能顺利见到嫦娥姐姐的兔子却是寥寥无几...", "它们只有吃了能量萝卜，才能一跃跳到月亮上去...",
			"于是一场抢夺萝卜的战争，一触即发..." };

	static {
		String[] hints = { "这个是你的手",
				"当兔子把嘴巴张开的时候，把能量萝卜扔过去！",
				"注意您的剩余的萝卜数量",
				"您本关需要让仍中5个兔子奔月，已经成功让4个兔子奔月了。",
				"会有一些特殊的道具，扔中后会有意想不到的效果哦！",
				"扔中它们会有不同的分数获得,但也可能会减少哦！",
				"打中闭着嘴的兔子，就失误一次，会掉血哦 ！" };
	}

	private static void drawDigits(Graphics g, int[] digits, Image hudAtlas,
			int x, int y, int anchor) {
		// Each strip is 11 cells wide, so a 110-px image gives 10-px cells; three digits centred
		// at x=100 start at x=85, or at x=70 when right-anchored.
		int dw = hudAtlas.getWidth() / 11;
		int dh = hudAtlas.getHeight();

		if ((anchor & Graphics.HCENTER) != 0) {
			x -= (dw * digits.length) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= dw * digits.length;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= dh;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= dh >> 1;
		}

		for (int i = 0; i < digits.length; i++) {
			// Keeps each index inside the 11 cells; this writes back into the caller's array.
			digits[i] = digits[i] % 11;
			GameUtils.drawRegionAnchored(g, hudAtlas, dw * digits[i], 0, dw, dh,
					0, x, y, 0);
			x += dw;
		}
	}

	public static final void drawNumber(Graphics g, int number, Image img,
			int x, int y, int anchor) {
		int value[] = toDigits(number);
		drawDigits(g, value, img, x, 15,
				Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Zero and negative numbers both use /del.png; for example -25 becomes cells [10, 2, 5].
	 */
	public static final void drawScoreChange(Graphics g, int number, int x, int y,
			int anchor) {
		int value[] = toDigits(number);
		int f[] = new int[value.length + 1];
		f[0] = 10;
		System.arraycopy(value, 0, f, 1, value.length);

		Image img = null;
		if (number > 0) {
			img = GameUtils.loadImage("/add.png");
		} else {
			img = GameUtils.loadImage("/del.png");
		}
		drawDigits(g, f, img, x, y, Graphics.HCENTER);
	}

	public static final void drawScore(Graphics g, int number, int x, int y,
			int anchor) {
		int value[] = toDigits(number);
		int f[] = new int[value.length + 1];

		f[0] = 10;
		System.arraycopy(value, 0, f, 1, value.length);
		Image img = GameUtils.loadImage("/number.png");
		drawDigits(g, f, img, x, 15, 0);
	}

	/**
	 * Takes the absolute value and sizes the array from its decimal length, so 305 gives [3, 0, 5]
	 * and 0 gives [0].
	 */
	private static int[] toDigits(int number) {
		if (number < 0) {
			number = -number;
		}

		int[] digits = new int[String.valueOf(number).length()];

		for (int i = digits.length - 1; i >= 0; i--) {
			digits[i] = number % 10;
			number = number / 10;
		}
		return digits;
	}

	/**
	 * Rectangles are {x, y, width, height}. Rectangles that only touch still count as
	 * intersecting: {0,0,10,10} and {10,5,4,4} give left 10 and right 10, which is not greater. A
	 * null rectangle never intersects.
	 */
	public static boolean intersects(int[] r1, int[] r2) {
		if (r1 == null || r2 == null)
			return false;

		int tw = Math.max(r1[0], r2[0]);
		int th = Math.max(r1[1], r2[1]);
		int rw = Math.min(r1[0] + r1[2], r2[0] + r2[2]);
		int rh = Math.min(r1[1] + r1[3], r2[1] + r2[3]);
		return !((tw > rw) || (th > rh));
	}
}
