/*
 * Cleans up photographed card images. cut crops a bitmap to a centred region of about 1.667:1 and
 * then tightens it to where the background tone begins. deRotate estimates skew by letting
 * dark-over-light pixel edges vote for straight lines, then passes the angle to RotateImg.
 * SharpImg stretches contrast through a ColorMatrix. GetGray is the shared luminance function that
 * every scanning method uses, with 128 as the split between light and dark. ScaleImg and RotateImg
 * each build a new bitmap with Bitmap.createBitmap and a Matrix; the input bitmap is not recycled
 * by any method.
 */
package com.prinerex.supercard.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.lang.reflect.Array;

public class BitmapHandlerUtils {

	// 对图片进行切边处理
	public static Bitmap cut(Bitmap currimg) {
		// Holds {width, height}, so transportmap is indexed [x][y].
		int[] dims = { 0, 0 };
		// 准备数据
		int PicW = currimg.getWidth();
		dims[0] = PicW;
		// 准备数据
		int PicH = currimg.getHeight();
		dims[1] = PicH;
		int pxstart, pxend, pystart, pyend;
		int blackcount, whitecount, gray;
		boolean backwhite;
		int[] usecountwidth;
		int[] usecountheight;
		int left = 0, leftend = PicW - 1, top = 0, topend = PicH - 1;
		int RealPicW, RealPicH, useareawidth;
		double scalerate, whpercent;
		// A single row buffer is reused by every getPixels call, so only one row of pixels is held
		// at a time.
		int[] pixline = new int[currimg.getWidth()];
		// An entry is true where the pixel's alpha is below 100, which marks that pixel as mostly
		// transparent.
		boolean[][] transportmap = (boolean[][]) Array.newInstance(boolean.class, dims);

		// 获取各个像素点的透明度做成透光性地图
		for (int y = 0; y < PicH; y++) {
			currimg.getPixels(pixline, 0, PicW, 0, y, PicW, 1);// 只取一条横线容易散内存
			for (int x = 0; x < PicW; x++) {
				if (Color.alpha(pixline[x]) < 100)// 透光性小于100
					transportmap[x][y] = true;
			}
		}

		// 获取初始切边范围[从各边向内收缩获取，以边框尺寸为限定条件]
		for (int h = PicH; h > 0; h--) {
			top = (PicH - h) / 2;// 试验上下线
			if (top < 0)
				continue;
			topend = PicH - top;
			if (topend >= PicH)
				continue;
			useareawidth = (int) (h * 1.667);
			left = (PicW - useareawidth) / 2;// 试验左右线
			if (left < 0)
				continue;
			leftend = PicW - left;
			if (leftend >= PicW)
				continue;
			if (!transportmap[left][top] && !transportmap[leftend][top] && !transportmap[left][topend]
					&& !transportmap[leftend][topend])// 寻找四个角均不透明的
				break;
		}
		RealPicW = leftend - left;// 真实照片的宽高
		RealPicH = topend - top;
		// These bounds cover the middle third of the box in each direction, and that area votes on
		// the background tone.
		pxstart = left + RealPicW / 3;// 收缩取点法获取背景色
		pxend = left + RealPicW * 2 / 3;
		pystart = top + RealPicH / 3;
		pyend = top + RealPicH * 2 / 3;

		// 获取背景色
		blackcount = 0;
		whitecount = 0;
		for (int y = pystart; y < pyend; y++) {
			currimg.getPixels(pixline, 0, PicW, 0, y, PicW, 1);
			for (int x = pxstart; x < pxend; x++) {
				if (Color.alpha(pixline[x]) >= 100) {
					gray = GetGray(pixline[x]);
					if (gray > 128)
						whitecount++;
					else
						blackcount++;
				}
			}
		}
		// The background counts as white unless dark samples (gray <= 128) outnumber light ones,
		// so a tie counts as white.
		backwhite = true;// 根据真实背景点猜测背景色
		if (blackcount > whitecount) {
			backwhite = false;
		}
		// Counts, per column and per row, the opaque pixels inside the box that match the
		// background tone.
		usecountwidth = new int[PicW];// 记录各列背景色点数
		usecountheight = new int[PicH];// 记录各行背景色点数
		for (int y = top; y < topend; y++) {
			currimg.getPixels(pixline, 0, PicW, 0, y, PicW, 1);
			for (int x = left; x < leftend; x++) {
				if (Color.alpha(pixline[x]) >= 100) {
					gray = GetGray(pixline[x]);
					if ((gray > 128 && backwhite) || (gray <= 128 && !backwhite)) {
						usecountwidth[x]++;// 某列背景色点数++
						usecountheight[y]++;
					}
				}
			}
		}
		// A row needs more than half the box width in background pixels, and a column more than a
		// third of the box height, before it counts as an edge of the card.
		int widthcountmin = RealPicW / 2;// 每行背景色点数的最小值
		int heightcountmin = RealPicH / 3;// 每列背景色点数的最小值
		// Moves left inward to the first column that passes the threshold within the first half of
		// the box width; if no column passes, left stays where it was.
		for (int x = left; x < (widthcountmin + left); x++) {// 从外向内检测前半部的背景色点数[直接递减可能有噪点]
			if ((usecountwidth[x] > heightcountmin)) {// 背景色点数超过阈值
				left = x;// 从此线向内实景为照片开始
				break;// 结束循环
			}
		}
		// Scans leftward from the right edge; the stopping bound uses the left value already
		// updated above.
		for (int x = leftend; x > (PicW / 2 + left); x--) {
			if ((usecountwidth[x] > heightcountmin)) {// 背景色点数超过阈值
				leftend = x;// 从此线向内实景为照片结束
				break;// 结束循环
			}
		}
		// The same scan for rows; the bottom scan below likewise uses the updated top as its
		// bound.
		for (int y = top; y < (RealPicH / 2 + top); y++) {
			if (usecountheight[y] > widthcountmin) {
				top = y;
				break;
			}
		}
		for (int y = topend; y > (RealPicH / 2 + top); y--) {
			if (usecountheight[y] > widthcountmin) {
				topend = y;
				break;
			}
		}
		// 取各边框数据后取图片最左上角一点到各框的距离对比[如不对角处理会出现非正常方向出边]
		while (transportmap[left][top]) {// 最后矫正点为非透明点
			if (left < top)
				left++;
			else if (left > top)
				top++;
			else
				left++;
		}
		RealPicW = leftend - left;// 从边缘探明的真实照片的宽高
		RealPicH = topend - top;
		// Equals 1 when height*1.667 equals the width; for example, 600 high by 1000 wide gives
		// about 1.0002.
		whpercent = RealPicH * 1.667 / RealPicW;// 纵横比
		if (whpercent > 1.05 || whpercent < 0.95) {// 暂定合格线为+-5%
			// Trims one pixel per pass from the side with the smaller margin until the ratio lies
			// within 0.95 to 1.05. It stops early once an edge would cross the image centre.
			while ((whpercent > 1.05 || whpercent < 0.95)) {
				if (whpercent < 0.95) { // 宽度超出
					if (left > (PicW - leftend)) {// 左边距大
						if (leftend < PicW / 2)
							break;
						leftend--;
					} else {// 右边距大
						if (left > PicW / 2)
							break;
						left++;
					}
					RealPicW = leftend - left;// 从边缘探明的真实照片的宽高
					whpercent = RealPicH * 1.667 / RealPicW;// 纵横比
				} else {// 高度超出
					if (top > (PicH - topend)) {// 上边距大
						if (topend < PicH / 2)
							break;
						topend--;
					} else {// 下边距大
						if (top > PicH / 2)
							break;
						top++;
					}
					RealPicH = topend - top;// 从边缘探明的真实照片的宽高
					whpercent = RealPicH * 1.667 / RealPicW;// 纵横比
				}
			}
		}
		// This is 1, because PicW is the bitmap's own width, so the crop uses the detected bounds
		// unchanged.
		scalerate = (double) currimg.getWidth() / (double) PicW;
		int cutareax = (int) (left * scalerate);
		int cutareawidth = (int) ((leftend - left) * scalerate);

		int cutareay = (int) (top * scalerate);
		int cutareaheight = (int) ((topend - top) * scalerate);
		Bitmap newbmp = Bitmap.createBitmap(currimg, cutareax, cutareay, cutareawidth, cutareaheight, null, true);
		return newbmp;
	}

	// 对图片进行角矫正处理
	public static Bitmap deRotate(Bitmap currimg) {
		int[] dims;
		Bitmap prepimg = currimg;
		int picW, picH, x, y, gray, graynext;
		int pxstart, pxend, pystart, pyend, maxpagecount = 0;
		int[] PaperMap;
		int[][] ImapGrayMap, abMap;
		int[] pixline;
		int aL, splitline, b, maxheight;
		double alim, maxnumbera, da;
		double[] amap;
		double ang;

		// 初始化必要参数
		picW = prepimg.getWidth();

		picH = prepimg.getHeight();

		// Histogram of grey levels over the central half of the image.
		PaperMap = new int[256];// 0~255灰度统计
		pxstart = picW / 4;// 纸张范围勾画
		pxend = picW * 3 / 4;
		pystart = picH / 4;
		pyend = picH * 3 / 4;
		pixline = new int[prepimg.getWidth()];

		dims = new int[2];
		dims[0] = picH;
		dims[1] = picW;// 横向为x Map数组纵向为y
		// The whole image is cached in grey as [y][x], so the voting pass can read the row below
		// each pixel.
		ImapGrayMap = (int[][]) Array.newInstance(int.class, dims);

		// 获取灰度图数组
		for (y = 0; y < picH; y++) {
			prepimg.getPixels(pixline, 0, picW, 0, y, picW, 1);// 只取一条横线容易散内存
			for (x = 0; x < picW; x++) {
				gray = GetGray(pixline[x]);
				ImapGrayMap[y][x] = gray;
				if (x > pxstart && x < pxend && y > pystart && y < pyend) {
					PaperMap[gray]++;
				}
			}
		}
		// 取中心区域出现最多的灰度的数量
		for (int i = 0; i < PaperMap.length; i++) {
			if (PaperMap[i] > maxpagecount) {
				maxpagecount = PaperMap[i];// 取最多数值
			}
		}
		splitline = 128;// 取灰度中值做明暗分界线
		alim = 30;// 最大扫描角度
		da = 0.1;// 精度0.1
		// 30 / 0.1 * 2 gives 600 candidate slopes.
		aL = (int) (alim / da * 2);
		amap = new double[aL];
		for (int i = 0; i < amap.length; i++) {
			// Entry i is the tangent of -30 + i*0.1 degrees: i=0 is -30°, i=300 is 0°, and i=599
			// is 29.9°.
			amap[i] = Math.tan((-alim + ((double) i / (1 / da))) * Math.PI / 180);// 斜率数组，扫描角度-alim~alim
		}

		dims = new int[2];

		// Half the diagonal. Intercepts are shifted by this amount so that negative ones fit in
		// 0..2*maxheight-1; for example, a 300x400 image gives maxheight 250 and 500 rows.
		maxheight = (int) Math.sqrt(picH * picH + picW * picW) / 2;
		dims[0] = 2 * maxheight;// 可能的b值
		dims[1] = aL;// a值

		abMap = (int[][]) Array.newInstance(int.class, dims);
		// 筛选有意义线段，画b~a图
		for (y = 0; y < picH; y++) {
			for (x = 0; x < picW; x++) {
				gray = ImapGrayMap[y][x];
				graynext = gray;
				if ((y + 1) < picH) {// 如果y+1未超出图片则取下一行的灰度
					graynext = ImapGrayMap[y + 1][x];
				}

				// Only a pixel darker than 128 with a lower neighbour of 128 or more votes.
				// Bottom-row pixels compare with themselves, so they never vote.
				if (gray < splitline && graynext >= splitline) { // 如果下点为对比临界点则此点参入计算
					for (int a = 0; a < aL; a++) {
						// Each slope yields intercept y - x*slope, offset by maxheight; intercepts
						// outside the table are dropped.
						b = y - (int) (x * amap[a]) + maxheight;
						if (b >= (maxheight * 2))
							continue;
						if (b < 0)
							continue;
						abMap[b][a]++;// 将此值添加到关系图中
					}
				}
			}
		}

		// 直接找abMap最大值，该值对应的a即为 y = a * x + b 中的斜率
		// 每个像素对比下相邻像素，如果上相邻像素为较暗像素下相邻像素为较亮像素则此点记为1，
		// 最终找到一个将上述点最多的a，b解释进去的线则为所求线
		int maxnumber = 0;
		maxnumbera = 0;
		// The strict > keeps the first cell found on a tie, scanning by intercept and then by
		// slope.
		for (int i = 0; i < 2 * maxheight; i++) {
			for (int a = 0; a < aL; a++) {
				int abcount = abMap[i][a];
				if (abcount > maxnumber) {
					maxnumber = abcount;
					maxnumbera = amap[a];
				}
			}
		}
		// Rotating by minus the slope's angle levels the detected line; for example, a slope of
		// tan(2°) gives -2°.
		ang = -(Math.atan(maxnumbera) * 180 / Math.PI);// -arctan(a)
		if (ang > 45)
			ang = ang - 90;
		if (ang < (-45))
			ang = -ang - 90;

		return RotateImg(currimg, (float) ang);
	}

	public static Bitmap sharp(Bitmap currimg) {
			// Returns the contrast-stretched copy from SharpImg.
			Bitmap bitmap = SharpImg(currimg);
			int PaperMap[] = new int[256];// 0~255灰度统计
			int picW = bitmap.getWidth();
			int PicH = bitmap.getHeight();
			int pxstart = picW / 4;// 纸张范围勾画
			int pxend = picW * 3 / 4;
			int pystart = PicH / 4;
			int pyend = PicH * 3 / 4;
			int pixline[] = new int[bitmap.getWidth()];
			for (int y = pystart; y < pyend; y++) {
				bitmap.getPixels(pixline, 0, picW, 0, y, picW, 1);// 只取一条横线容易散内存
				for (int x = pxstart; x < pxend; x++) {
					int gray = GetGray(pixline[x]);
					PaperMap[gray]++;// 扫描中心点
				}
			}
			int maxpagecount = 0;
			// 取中心区域出现最多的灰度的数量
			for (int i = 0; i < PaperMap.length; i++) {
				if (PaperMap[i] <= maxpagecount)
					continue;
				maxpagecount = PaperMap[i];// 取最多数值
			}
			return bitmap;
	}
	
	public static Bitmap SharpImg(Bitmap img) {

	
		Bitmap bitmapSrc = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), null, true);

		// The output is a new ARGB_8888 bitmap with the source's size.
		Bitmap buffer = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(buffer);

		Paint paint = new Paint();
		// 创建一个颜色矩阵
		ColorMatrix colorMatrix = new ColorMatrix();

		// Each colour channel becomes 1.56*c - 35.56, and alpha is kept. Example: 128 maps to
		// about 164; channels below about 23 drop to 0 and those above about 186 reach 255.
		colorMatrix.set(new float[] { 1.56f, 0, 0, 0, -35.56f, 

		0, 1.56f, 0, 0, -35.56f, 

		0, 0, 1.56f, 0, -35.56f, 

		0, 0, 0, 1, 0 });

		// 创建一个颜色矩阵过滤器
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		// Drawing through the filtered paint writes the adjusted pixels into buffer.
		canvas.drawBitmap(bitmapSrc, 0, 0, paint);
		canvas.save();

		// createBitmap hands back img itself when it needs no copy; the caller's bitmap stays.
		if (bitmapSrc != null && bitmapSrc != img && !bitmapSrc.isRecycled()) {
			bitmapSrc.recycle();
		}
		return buffer;
	}
	/**
	 * 获取彩色图上像素点的灰度值
	 * 
	 * @param color
	 *            彩色像素点
	 * @return int 灰色值
	 */
	public static int GetGray(int color) {
		int red, green, blue, gray;
		red = Color.red(color) * 38;
		green = Color.green(color) * 75;
		blue = Color.blue(color) * 15;
		// The weights 38 + 75 + 15 sum to 128, so >>7 divides by 128 and keeps the result in
		// 0..255. White gives 255, and pure red 255 gives 9690 >> 7 = 75.
		gray = (red + green + blue) >> 7;
		return gray;
	}

	
	/**
	 * 对图像进行缩小
	 */
	public static Bitmap ScaleImg(Bitmap img,int maxsize){
		
		int width = img.getWidth();
		int height = img.getHeight();
		System.out.println(img);
		System.out.println(img.getWidth());
		// Scales the longer side to maxsize and keeps the aspect ratio with integer division:
		// 2000x1000 with maxsize 800 becomes 800x400. A square image takes the height branch, and
		// an image already within maxsize keeps scale 1.
		if(img.getWidth() > maxsize || img.getHeight() > maxsize){
			if (img.getWidth() > img.getHeight()) {
				width = maxsize;
				height = img.getHeight() * width/ img.getWidth();
			} else {
				height = maxsize;
				width =  img.getWidth() * height / img.getHeight();
			}
		}
		
		// 计算缩放比例
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale((float) width  / img.getWidth(),(float) height / img.getHeight());
		// 得到新的图片
		
		System.out.println("imageView =====null????"+img);
		 return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(),
					matrix, true);
		
	}

	public static Bitmap RotateImg(Bitmap img,float rotateval){
		 Matrix matrix = new Matrix();  
		 matrix.postRotate(rotateval);
		  // With a rotation matrix, createBitmap sizes the result to the rotated bounds, so any
		  // angle that is not a multiple of 90° gives a larger bitmap.
		  return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);

	}

	
}
