package com.linecorp.game.ranking.android.domain;

/**
 * ランキングプロフィール構造体です。
 */
public class RankProfile {
	/** The display name. */
	public String	displayName = "";
	/** The mid. */
	public String	mid = "";
	/** The picture url. */
	public String	pictureUrl = "";
	/** The profile image url. */
	public String	profileImageUrl = "";

	/**
	 * ランキングプロフィール構造体を生成するコンストラクタです。
	 */
	public RankProfile() {
	}
	/**
	 * ランキングプロフィール構造体にパラメータを設定します。
	 *
	 * @param displayName the display name
	 * @param mid the mid
	 * @param pictureUrl the picture url
	 * @param profileImageUrl the profile image url
	 */
	public RankProfile(String displayName, String mid, String pictureUrl, String profileImageUrl) {
		// Arguments are stored as given, so passing null replaces the empty-string defaults of the
		// no-arg constructor.
		this.displayName = displayName;
		this.mid = mid;
		this.pictureUrl = pictureUrl;
		this.profileImageUrl = profileImageUrl;
	}
	/**
	 * Getters return fields directly, so a default-built profile reads empty strings and never
	 * null until a setter stores one.
	 */
	public String getDisplayName() {
		return displayName;
	}
	public String getMid() {
		return mid;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
}
