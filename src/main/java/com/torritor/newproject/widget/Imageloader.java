/*
 * Static helpers that display an image URL in an ImageView through the shared Universal Image
 * Loader instance. Each load method builds a fresh DisplayImageOptions from its matching builder,
 * stores it in the static options field and passes it to displayImage. Every set of options caches
 * on disk but not in memory, decodes at a reduced sample size as RGB_565, follows EXIF
 * orientation, waits 100 ms before loading and does not reset the view first.
 */
package com.torritor.newproject.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torritor.zjch.R;

public class Imageloader {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Overwritten by each load method and shared by all callers, so it holds whichever set was
	 * built last.
	 */
	public static DisplayImageOptions options;

	

	public static DisplayImageOptions getListOptions() {
		
		// Shows bg_tv_white while loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_tv_white)
				.showImageForEmptyUri(R.drawable.bg_tv_white)
				.showImageOnFail(R.drawable.bg_tv_white).cacheInMemory(false)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片的解码类型的
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.delayBeforeLoading(100).resetViewBeforeLoading(false) // 默认 
				.build();
		return options;
	}
	
	
	/**
	 * Builds the same settings as getListOptions.
	 */
	public static DisplayImageOptions getListOptionsD() {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_tv_white)
				.showImageForEmptyUri(R.drawable.bg_tv_white)
				.showImageOnFail(R.drawable.bg_tv_white).cacheInMemory(false)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片的解码类型的
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.delayBeforeLoading(100).resetViewBeforeLoading(false) // 默认 
				.build();
		return options;
	}


	public static DisplayImageOptions getListOptionsRounded(int rounded) {
		
		// Sets no placeholder images, so with resetViewBeforeLoading(false) the view keeps what it
		// showed until the rounded image arrives; rounded is the corner radius handed to
		// RoundedBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).delayBeforeLoading(100)
				.resetViewBeforeLoading(false).displayer(new RoundedBitmapDisplayer(rounded)) // 圆角弧度
				.build();
		return options;
	}
	
	public static DisplayImageOptions getListOptionsRoundedD(int rounded) {
		
		// Rounded variant that adds the bg_tv_white placeholders for loading, an empty URI and
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_tv_white)
		.showImageForEmptyUri(R.drawable.bg_tv_white)
		.showImageOnFail(R.drawable.bg_tv_white).cacheInMemory(false)
		.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).delayBeforeLoading(100)
				.resetViewBeforeLoading(false).displayer(new RoundedBitmapDisplayer(rounded)) // 圆角弧度
				.build();
		return options;
	}
	


	public static void loadImage(String url, Context ctx, ImageView iv) {
		/** 加载图片 */
		options = getListOptions();
		imageLoader.displayImage(url, iv,
				options);
	}
	
	public static void loadImageByDefaultImage(String url, Context ctx, ImageView iv) {
		/** 加载图片 */
		options = getListOptionsD();
		imageLoader.displayImage(url, iv,
				options);
	}
	
	public static void loadImageRounded(String url,Context ctx, ImageView iv,int rounded) {
		/** 加载图片 */
		options = getListOptionsRounded(rounded);
		imageLoader.displayImage(url,iv,options);
	}
	
	
	public static void loadImageRoundedByDefaultImage(String url,Context ctx, ImageView iv,int rounded) {
		/** 加载图片 */
		options = getListOptionsRoundedD(rounded);
		imageLoader.displayImage(url,iv,options);
	}
	
}
