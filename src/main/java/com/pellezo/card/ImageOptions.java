package com.pellezo.card;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The image loader's display options the screens use: cached in memory and on disk, each kind
 * (card images, avatars, photos) with its own placeholder.
 */
public final class ImageOptions {

	private ImageOptions() {
	}

	private static DisplayImageOptions build(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Card images. */
	public static final DisplayImageOptions DEFAULT = build(R.drawable.image_placeholder_card);
	public static final DisplayImageOptions cardImageOptions = DEFAULT;
	public static final DisplayImageOptions cardOptions = DEFAULT;
	/** A person's photo or avatar. */
	public static final DisplayImageOptions AVATAR = build(R.drawable.image_placeholder_avatar);
	public static final DisplayImageOptions avatarOptions = AVATAR;
	public static final DisplayImageOptions photoOptions = AVATAR;
	public static final DisplayImageOptions DefaultImage = AVATAR;
	/** The finance banner. */
	public static final DisplayImageOptions LICAI = build(R.drawable.image_placeholder_banner);
}
