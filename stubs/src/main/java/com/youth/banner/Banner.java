// Stand-in for Banner 1.x (library not served): pages the images through the ImageLoader, turns the page every 2 s when auto-playing, draws circle indicators, reports taps.
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int CIRCLE_INDICATOR = 1;
    private static final long DELAY_MS = 2000;
    private final ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int bannerStyle = CIRCLE_INDICATOR;
    private int indicatorGravity = Gravity.CENTER;
    private boolean autoPlay = true;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    /**
     * In this stub any style other than 1 draws no indicator at all, while the library also has
     * number and title styles.
     */
    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    /** 5 = left, 6 = centre, 7 = right (the library's BannerConfig values). */
    public Banner setIndicatorGravity(int type) {
        indicatorGravity = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener bannerListener) {
        listener = bannerListener;
        return this;
    }

    public Banner start() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(position), view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.OnBannerClick(position);
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        removeCallbacks(nextPage);
        if (autoPlay) postDelayed(nextPage, DELAY_MS);
        invalidate();
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(nextPage);
        if (autoPlay && pager.getAdapter() != null) postDelayed(nextPage, DELAY_MS);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = images.size();
        if (bannerStyle != CIRCLE_INDICATOR || count < 2) return;
        float dp = getResources().getDisplayMetrics().density;
        float radius = 3 * dp, step = 12 * dp, rowWidth = step * (count - 1);
        float x = indicatorGravity == Gravity.LEFT ? 10 * dp + radius
                : indicatorGravity == Gravity.RIGHT ? getWidth() - 10 * dp - radius - rowWidth
                : (getWidth() - rowWidth) / 2f;
        float y = getHeight() - 10 * dp;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
