/*
 * Renders both sides of an ID card as bitmaps from the card fields in IDCardInfo. The front is
 * drawn on the asset f.bmp with labels, field values and the portrait read from wltlib/zp.bmp on
 * external storage. The back is drawn on b.bmp with the issuing authority and the validity period.
 * All positions and sizes are given in a 329×210 reference layout and scaled to the template's
 * real size. ShowBmp writes each side to wltlib, reads both back and stacks them through
 * compositeImages; GetBmp stacks the in-memory sides and returns the two separate sides. With flag
 * 1, either method also saves the stacked image through namedBmpFile.
 */
package com.milatro.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetImg {

	/**
	 * Maps a name to <external storage>/wltlib/<name>.bmp. The file is not created here; the
	 * caller does that.
	 */
	private static File namedBmpFile(String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory() + "/wltlib");
		File file = new File(dir, name + ".bmp");
		String dirPath = dir.getCanonicalPath() + File.separator;
		// Both paths are made canonical so that ".." parts are resolved before the comparison. For
		// example, the name "../x" resolves to a file directly under the storage root, which does
		// not start with ".../wltlib/", so an IOException is thrown. The trailing separator stops
		// a sibling directory such as "wltlib2" from passing the check.
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Stacks bitmap_2 under bitmap_1. The result is as wide as bitmap_1 and as tall as both
	 * heights added together, and it uses bitmap_1's config. Any part of bitmap_2 wider than
	 * bitmap_1 is cut off.
	 */
	public static Bitmap compositeImages(Bitmap bitmap_1,Bitmap bitmap_2){
        //合成之后的高度
        int maxHeight=bitmap_1.getHeight()+bitmap_2.getHeight();
        //合成之后的长度
        int maxWidth=bitmap_1.getWidth();

        Bitmap composePic = Bitmap.createBitmap(maxWidth,maxHeight
                ,bitmap_1.getConfig());

        Paint mPaint = new Paint();        // 建立画笔
        Canvas mCanvas=new Canvas(composePic);// 根据背景图建立画布
        mCanvas.drawBitmap(bitmap_1, 0, 0, mPaint);// 将背景图画入画布
        // The transfer mode is set after the first draw, so it affects only bitmap_2. Because
        // bitmap_2 starts at height h1+1 rather than h1, row h1 stays as the new bitmap left it.
        // The last row of bitmap_2 falls outside the canvas and is clipped.
        mPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.DARKEN));// 设置图像合成模式

        // 第二张图画在第一张图下方，下移一个像素
        mCanvas.drawBitmap(bitmap_2, 0, bitmap_1.getHeight()+1, mPaint);

        return composePic;
	}
	
	/**
	 * Draws the front and the back, saves them as wltlib/idcardF.bmp and idcardB.bmp, then decodes
	 * those files and stacks them. The returned image is therefore the re-encoded file content,
	 * not the in-memory canvases. Any failure to open an asset or stream is thrown to the caller.
	 */
	public static Bitmap ShowBmp(IDCardInfo mIDCardItem,Context mContext,int flag) throws IOException{
		Paint mPaint = new Paint();
		if(mIDCardItem.getPeopleName() == "1"){
			return null;
		}
		Bitmap base = BitmapFactory.decodeStream(mContext.getResources()
				.getAssets().open("f.bmp"));
		Bitmap newbase = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
				Bitmap.Config.RGB_565);//创建新的位图
		// Layout coordinates are given for a 329×210 card. A 658×420 template gives scaleX =
		// scaleY = 2, so the label "姓  名" lands at (46, 78).
		final float scaleX = (float)base.getWidth() / (float)329;
		final float scaleY = (float)base.getHeight() / (float)210;
		// The text size scales by the ratio of the two diagonals. For the 658×420 template the
		// factor is exactly 2, so 13-unit labels are drawn at 26 px.
		final float textSize_factor = (float)Math.sqrt(
				(base.getHeight() * base.getHeight()
				+ base.getWidth() * base.getWidth())
				/ (float)(329 * 329 + 210 * 210)
				);

		Canvas mCanvas = new Canvas(newbase);
		mCanvas.drawBitmap(base, 0, 0, mPaint);


		// The colour is built with alpha 0, but setAlpha(255) below overrides it, so the labels
		// are drawn opaque.
		int color = Color.argb(0,71,95,155);
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextAlign(Align.LEFT);
		paint2.setColor(color);
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setDither(true);
		paint2.setAlpha(255);// 255是全显示，0是完全透明，数值从0—255来改变透明度。
		paint2.setStyle(Style.FILL);// 实心填充
		paint2.setTextSize(13 * textSize_factor);// 设置字体大小
		mCanvas.drawText("姓  名", 23 * scaleX, 39 * scaleY, paint2);
		mCanvas.drawText("性  别",23 * scaleX,66 * scaleY,paint2);
		mCanvas.drawText("民  族",98 * scaleX,66 * scaleY,paint2);
		mCanvas.drawText("出  生",23 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("年",98 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("月",131 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("日",165 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("住  址",23 * scaleX,115 * scaleY,paint2);
		mCanvas.drawText("公民身份号码",23 * scaleX,184 * scaleY,paint2);



		paint2.setColor(Color.BLACK);
		paint2.setTextSize(14 * textSize_factor);// 设置字体大小
		mCanvas.drawText(mIDCardItem.getPeopleName(), 66 * scaleX, 38 * scaleY, paint2);
		paint2.setTextSize(13 * textSize_factor);// 设置字体大小
		mCanvas.drawText(mIDCardItem.getSex(), 66 * scaleX, 65 * scaleY, paint2);
		mCanvas.drawText(mIDCardItem.getPeople(), 138 * scaleX, 65 * scaleY, paint2);

		// The birth date must be at least 8 characters in the yyyyMMdd form; a shorter string
		// makes substring throw StringIndexOutOfBoundsException.
		String birthheader = mIDCardItem.getBirthDay();
		mCanvas.drawText(birthheader.substring(0,4), 66 * scaleX, 92 * scaleY, paint2);

		// 月份以0开头时只画个位数
		if(birthheader.substring(4,5).endsWith("0")) {
			// For "19900105", index 4 is '0', so only "1" is drawn, 3 units right of the two-digit
			// position so the digit lines up. The day follows the same rule and draws "5" at 153.
			mCanvas.drawText(birthheader.substring(5, 6), 119 * scaleX, 92 * scaleY, paint2);
		}else{
			mCanvas.drawText(birthheader.substring(4,6), 116 * scaleX, 92 * scaleY,paint2);
		}

		// 日期以0开头时只画个位数
		if(birthheader.substring(6,7).endsWith("0")) {
			mCanvas.drawText(birthheader.substring(7, 8), 153 * scaleX, 92 * scaleY, paint2);
		}else{
			mCanvas.drawText(birthheader.substring(6,8), 150 * scaleX, 92 * scaleY,paint2);
		}

		// An address of 25 characters splits into characters 0–10, 11–21 and 22–24 on three lines.
		// An address of 11 characters or fewer stays on the first line.
		String tempaddr = mIDCardItem.getAddr();

		// 地址每行最多11个字
		if(tempaddr.length() > 22){
			mCanvas.drawText(tempaddr.substring(0, 11), 66*scaleX, 115*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(11, 22), 66*scaleX, 137*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(22, tempaddr.length()), 66*scaleX, 157*scaleY,paint2);
		}else if(tempaddr.length() > 11){
			mCanvas.drawText(tempaddr.substring(0, 11), 66*scaleX, 115*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(11, tempaddr.length()), 63*scaleX, 137*scaleY,paint2);
		}else{
			mCanvas.drawText(tempaddr.substring(0, tempaddr.length()), 63*scaleX, 115*scaleY,paint2);
		}

		paint2.setTextSize(14 * textSize_factor);// 设置字体大小
		paint2.setTypeface(Typeface.DEFAULT_BOLD);//加粗
		paint2.setStrokeWidth(3);
		paint2.setTextScaleX(1.2f);// 横向放大
		// The ID number is drawn bold, stretched 1.2 times horizontally and at the larger size.
		// These settings stay on paint2 until the reset before the back side is drawn.
		mCanvas.drawText(mIDCardItem.getIDCard(), 115 * scaleX, 183 * scaleY, paint2);


		mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas.restore();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX,scaleY); //长和宽放大缩小的比例
		// The portrait is scaled by the same factors as the template. The scaled image must be at
		// least 6×6 pixels for getPixel(5, 5) to succeed.
		Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp");
		Bitmap scaledPhoto  = Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix,true);
        // 以(5,5)处的颜色作为照片背景色，不绘制
        int foregroundcolor = scaledPhoto.getPixel(5, 5);

		Paint paint3 = new Paint();
		// The portrait is copied point by point at offset (211, 31) in layout units. i and j are
		// added unscaled because the photo is already scaled. Every pixel matching the (5,5)
		// colour is skipped, which leaves the template showing through. The bottom three rows are
		// never copied.
		for (int i = 0; i < scaledPhoto.getWidth(); i++) {
			for (int j = 0; j < scaledPhoto.getHeight() - 3; j++) {
				if (scaledPhoto.getPixel(i, j) != foregroundcolor) {
					paint3.setColor(scaledPhoto.getPixel(i, j));
					mCanvas.drawPoint(211 * scaleX + i, 31 * scaleY + j, paint3);
				}
			}
		}
		paint3.reset();// 重置
		mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas.restore();

		OutputStream out = null;
		// The front is written as JPEG at quality 100 into a file with a .bmp name. A missing
		// directory is swallowed silently; any other IOException is printed.
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/wltlib/idcardF.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			newbase.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
			}
		}

		// The back uses an ARGB_8888 bitmap, while the front uses RGB_565.
		Bitmap base2 = BitmapFactory.decodeStream(mContext.getResources()
				.getAssets().open("b.bmp"));
		Bitmap newbase2 = Bitmap.createBitmap(base2.getWidth(), base2.getHeight(),
				Bitmap.Config.ARGB_8888);//创建新的位图

		// These factors come from the front template's size, not from b.bmp, so the back's layout
		// follows the front's dimensions.
		final float scaleX2 = (float)base.getWidth() / (float)329;
		final float scaleY2 = (float)base.getHeight() / (float)210;
		final float textSize_factor2 = (float)Math.sqrt(
				(base.getWidth() * base.getWidth()
						+ base.getHeight() * base.getHeight())
						/ (float)(329 * 329 + 210 * 210)
		);

		Canvas mCanvas2 = new Canvas(newbase2);
		mCanvas2.drawBitmap(base2, 0, 0, mPaint);
		// The reset clears the bold, stretched ID-number settings; the needed attributes are then
		// set again from scratch.
		paint2.reset();

		paint2.setTextAlign(Align.LEFT);
		paint2.setColor(Color.BLACK);
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setDither(true);
		paint2.setAlpha(255);// 255是全显示，0是完全透明，数值从0—255来改变透明度。
		paint2.setStyle(Style.FILL);// 实心填充

		paint2.setTextSize(13 * textSize_factor2);// 设置字体大小
		paint2.setTypeface(Typeface.DEFAULT_BOLD);//加粗

		mCanvas2.drawText("签发机关", 68 * scaleX2, 169 * scaleY2, paint2);
		mCanvas2.drawText("有效期限", 68 * scaleX2, 193 * scaleY2, paint2);

		paint2.setTypeface(Typeface.DEFAULT);//取消加粗
		String tmpstr = mIDCardItem.getDepartment();
		mCanvas2.drawText(tmpstr,130 * scaleX2,169 * scaleY2,paint2);


		// Both dates need a separator at index 4 and index 7 and at least 10 characters. The end
		// date "长期" is printed as it stands.
		String tvInfo2;
		if ("长期".equals(mIDCardItem.getEndDate()))
		{
			tvInfo2 = mIDCardItem.getStartDate().substring(0,4)+"."+
					mIDCardItem.getStartDate().substring(5,7)+"."+
					mIDCardItem.getStartDate().substring(8,10)+
					"-" + mIDCardItem.getEndDate();
		}
		else{
			tvInfo2 = mIDCardItem.getStartDate().substring(0,4)+"."+
					mIDCardItem.getStartDate().substring(5,7)+"."+
					mIDCardItem.getStartDate().substring(8,10)+
					"-" + mIDCardItem.getEndDate().substring(0,4)+"."+
					mIDCardItem.getEndDate().substring(5,7)+"."+
					mIDCardItem.getEndDate().substring(8,10);
		}

		mCanvas2.drawText(tvInfo2,130 * scaleX2,193 * scaleY2,paint2);

		mCanvas2.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas2.restore();

		OutputStream mOutputStream = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/wltlib/idcardB.bmp");
			file.createNewFile();
			mOutputStream = new FileOutputStream(file);
			newbase2.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (mOutputStream != null) {
					mOutputStream.flush();
					mOutputStream.close();
				}
			} catch (IOException e) {
			}
		}

		// Both sides are decoded again from the files just written, so those writes must succeed
		// before this point.
		FileInputStream is = null;
		try {
			is = new FileInputStream(Environment.getExternalStorageDirectory()
					+ "/wltlib/idcardF.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap01 = BitmapFactory.decodeStream(is);
		is.close();

		FileInputStream is2 = null;
		try {
			is2 = new FileInputStream(Environment.getExternalStorageDirectory()
					+ "/wltlib/idcardB.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap02 = BitmapFactory.decodeStream(is2);
		is2.close();

		// The front ends up on top and the back below it.
		Bitmap bitmap = compositeImages(bitmap01,bitmap02);

		// flag为1时以姓名为文件名保存合成图
		if(flag == 1){
			// The name is trimmed before it becomes the file name. namedBmpFile throws an
			// IOException if the name escapes wltlib, and in that case nothing is saved.
			String name = mIDCardItem.getPeopleName().trim();
			File file = namedBmpFile(name);
			file.createNewFile();
			OutputStream outd = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outd);
			outd.close();
		}

		return bitmap;
	}

	/**
	 * Draws the same front and back as ShowBmp but writes neither side to disk. It stacks the
	 * in-memory bitmaps and returns the two separate sides rather than the stacked image. The
	 * portrait still comes from wltlib/zp.bmp.
	 */
	public static Bitmap[] GetBmp(IDCardInfo mIDCardItem,Context mContext,int flag) throws IOException{
		Paint mPaint = new Paint();
		if(mIDCardItem.getPeopleName() == "1"){
			return null;
		}
		Bitmap base = BitmapFactory.decodeStream(mContext.getResources()
				.getAssets().open("f.bmp"));
		Bitmap newbase = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
				Bitmap.Config.RGB_565);//创建新的位图
		final float scaleX = (float)base.getWidth() / (float)329;
		final float scaleY = (float)base.getHeight() / (float)210;
		final float textSize_factor = (float)Math.sqrt(
				(base.getHeight() * base.getHeight()
						+ base.getWidth() * base.getWidth())
						/ (float)(329 * 329 + 210 * 210)
		);

		Canvas mCanvas = new Canvas(newbase);
		mCanvas.drawBitmap(base, 0, 0, mPaint);


		int color = Color.argb(0,71,95,155);
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setTextAlign(Align.LEFT);
		paint2.setColor(color);
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setDither(true);
		paint2.setAlpha(255);// 255是全显示，0是完全透明，数值从0—255来改变透明度。
		paint2.setStyle(Style.FILL);// 实心填充
		paint2.setTextSize(13 * textSize_factor);// 设置字体大小
		mCanvas.drawText("姓  名", 23 * scaleX, 39 * scaleY, paint2);
		mCanvas.drawText("性  别",23 * scaleX,66 * scaleY,paint2);
		mCanvas.drawText("民  族",98 * scaleX,66 * scaleY,paint2);
		mCanvas.drawText("出  生",23 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("年",98 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("月",131 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("日",165 * scaleX,92 * scaleY,paint2);
		mCanvas.drawText("住  址",23 * scaleX,115 * scaleY,paint2);
		mCanvas.drawText("公民身份号码",23 * scaleX,184 * scaleY,paint2);



		paint2.setColor(Color.BLACK);
		paint2.setTextSize(14 * textSize_factor);// 设置字体大小
		mCanvas.drawText(mIDCardItem.getPeopleName(), 66 * scaleX, 38 * scaleY, paint2);
		paint2.setTextSize(13 * textSize_factor);// 设置字体大小
		mCanvas.drawText(mIDCardItem.getSex(), 66 * scaleX, 65 * scaleY, paint2);
		mCanvas.drawText(mIDCardItem.getPeople(), 138 * scaleX, 65 * scaleY, paint2);

		String birthheader = mIDCardItem.getBirthDay();
		mCanvas.drawText(birthheader.substring(0,4), 66 * scaleX, 92 * scaleY, paint2);

		// 月份以0开头时只画个位数
		if(birthheader.substring(4,5).endsWith("0")) {
			mCanvas.drawText(birthheader.substring(5, 6), 119 * scaleX, 92 * scaleY, paint2);
		}else{
			mCanvas.drawText(birthheader.substring(4,6), 116 * scaleX, 92 * scaleY,paint2);
		}

		// 日期以0开头时只画个位数
		if(birthheader.substring(6,7).endsWith("0")) {
			mCanvas.drawText(birthheader.substring(7, 8), 153 * scaleX, 92 * scaleY, paint2);
		}else{
			mCanvas.drawText(birthheader.substring(6,8), 150 * scaleX, 92 * scaleY,paint2);
		}

		// 地址每行最多11个字
		String tempaddr = mIDCardItem.getAddr();
		if(tempaddr.length() > 22){
			mCanvas.drawText(tempaddr.substring(0, 11), 66*scaleX, 115*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(11, 22), 66*scaleX, 137*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(22, tempaddr.length()), 66*scaleX, 157*scaleY,paint2);
		}else if(tempaddr.length() > 11){
			mCanvas.drawText(tempaddr.substring(0, 11), 66*scaleX, 115*scaleY,paint2);
			mCanvas.drawText(tempaddr.substring(11, tempaddr.length()), 63*scaleX, 137*scaleY,paint2);
		}else{
			mCanvas.drawText(tempaddr.substring(0, tempaddr.length()), 63*scaleX, 115*scaleY,paint2);
		}

		paint2.setTextSize(14 * textSize_factor);// 设置字体大小
		paint2.setTypeface(Typeface.DEFAULT_BOLD);//加粗
		paint2.setStrokeWidth(3);
		paint2.setTextScaleX(1.2f);// 横向放大
		mCanvas.drawText(mIDCardItem.getIDCard(), 115 * scaleX, 183 * scaleY, paint2);



		mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas.restore();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleX,scaleY); //长和宽放大缩小的比例
		Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp");
		Bitmap scaledPhoto  = Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix,true);
        // 以(5,5)处的颜色作为照片背景色，不绘制
        int foregroundcolor = scaledPhoto.getPixel(5, 5);

		Paint paint3 = new Paint();
		for (int i = 0; i < scaledPhoto.getWidth(); i++) {
			for (int j = 0; j < scaledPhoto.getHeight() - 3; j++) {
				if (scaledPhoto.getPixel(i, j) != foregroundcolor) {
					paint3.setColor(scaledPhoto.getPixel(i, j));
					mCanvas.drawPoint(211 * scaleX + i, 31 * scaleY + j, paint3);
				}
			}
		}
		paint3.reset();// 重置
		mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas.restore();



		Bitmap base2 = BitmapFactory.decodeStream(mContext.getResources()
				.getAssets().open("b.bmp"));
		Bitmap newbase2 = Bitmap.createBitmap(base2.getWidth(), base2.getHeight(),
				Bitmap.Config.ARGB_8888);//创建新的位图

		final float scaleX2 = (float)base.getWidth() / (float)329;
		final float scaleY2 = (float)base.getHeight() / (float)210;
		final float textSize_factor2 = (float)Math.sqrt(
				(base.getWidth() * base.getWidth()
						+ base.getHeight() * base.getHeight())
						/ (float)(329 * 329 + 210 * 210)
		);

		Canvas mCanvas2 = new Canvas(newbase2);
		mCanvas2.drawBitmap(base2, 0, 0, mPaint);
		paint2.reset();

		paint2.setTextAlign(Align.LEFT);
		paint2.setColor(Color.BLACK);
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setDither(true);
		paint2.setAlpha(255);// 255是全显示，0是完全透明，数值从0—255来改变透明度。
		paint2.setStyle(Style.FILL);// 实心填充

		paint2.setTextSize(13 * textSize_factor2);// 设置字体大小
		paint2.setTypeface(Typeface.DEFAULT_BOLD);//加粗

		mCanvas2.drawText("签发机关", 68 * scaleX2, 169 * scaleY2, paint2);
		mCanvas2.drawText("有效期限", 68 * scaleX2, 193 * scaleY2, paint2);

		paint2.setTypeface(Typeface.DEFAULT);//取消加粗
		String tmpstr = mIDCardItem.getDepartment();
		mCanvas2.drawText(tmpstr,130 * scaleX2,169 * scaleY2,paint2);


		// A start date of "2015.03.20" with the end date "长期" gives "2015.03.20-长期". With the end
		// date "2025.03.20" it gives "2015.03.20-2025.03.20". Index 4 and index 7 are skipped, so
		// any separator is replaced by a dot.
		String tvInfo2;
		if ("长期".equals(mIDCardItem.getEndDate()))
		{
			tvInfo2 = mIDCardItem.getStartDate().substring(0,4)+"."+
					mIDCardItem.getStartDate().substring(5,7)+"."+
					mIDCardItem.getStartDate().substring(8,10)+
					"-" + mIDCardItem.getEndDate();
		}
		else{
			tvInfo2 = mIDCardItem.getStartDate().substring(0,4)+"."+
					mIDCardItem.getStartDate().substring(5,7)+"."+
					mIDCardItem.getStartDate().substring(8,10)+
					"-" + mIDCardItem.getEndDate().substring(0,4)+"."+
					mIDCardItem.getEndDate().substring(5,7)+"."+
					mIDCardItem.getEndDate().substring(8,10);
		}

		mCanvas2.drawText(tvInfo2,130 * scaleX2,193 * scaleY2,paint2);

		mCanvas2.save(Canvas.ALL_SAVE_FLAG);// 保存
		mCanvas2.restore();

		// The composite takes the front's RGB_565 config. It is only used for the optional save
		// below and is not returned.
		Bitmap bitmap = compositeImages(newbase,newbase2);

		// flag为1时以姓名为文件名保存合成图
		if(flag == 1){
			String name = mIDCardItem.getPeopleName().trim();
			File file = namedBmpFile(name);
			file.createNewFile();
			OutputStream outd = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outd);
			outd.close();
		}

		// Index 0 holds the front and index 1 holds the back, both at their template sizes.
		Bitmap[] bitmaps = {newbase,newbase2};
		return bitmaps;
	}
}
