/*
 * Supplies ViewPager pages, each an ImageView holding a drawable resource decoded at a sample size
 * picked from total device memory. instantiateItem inflates pager_item, reuses the bitmap cached
 * for that position or decodes and caches a new one, then adds the page to the container. If any
 * step throws, it returns a blank white view instead. destroyItem removes the page view but keeps
 * its bitmap in the cache.
 */
package com.example.admin.pe.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.Utility;

public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Memory in MB; if the memory lookup throws, 1024 stays, which falls in the 1000–2000 band and
     * gives inSampleSize 2.
     */
    long deviceMemory=1024;
    private int[] mResources;
    int screenWidth=0;
    /**
     * Decoded pages are cached by position, never released, so later visits reuse them.
     */
    SparseArray<Bitmap> bitmapArray=new SparseArray<Bitmap>();

    public ViewPagerAdapter(Context context, int[] resources,int screenWidth){
        mContext = context;
        mResources = resources;
        this.screenWidth=screenWidth;
        try{
            deviceMemory= Utility.totalDeviceMemoryInMB(context);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so a plain identity check is
        // enough.
        return view == o;
    }

    /**
     * Turns a Unicode code point into a string, e.g. 0x1F600 gives a two-char surrogate pair; an
     * invalid code point makes Character.toChars throw.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView=null;
        try{
             itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) itemView
                    .findViewById(R.id.img_pager_item);
            if(bitmapArray!=null && bitmapArray.get(position)!=null){
                imageView.setImageBitmap(bitmapArray.get(position));
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sample size by memory band, e.g. 1500 MB gives 2, decoding about half the width
                // and half the height.
                if(deviceMemory<1000)//less than 1GB
                    options.inSampleSize=3;
                else if(deviceMemory<2000){//1GB-2GB
                    options.inSampleSize=2;
                }
                else    //2GB or more
                    options.inSampleSize=1;
                Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(),mResources[position],options);
                if(bitmapArray!=null){
                    bitmapArray.put(position,bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
            // Added only when inflating and decoding succeed.
            container.addView(itemView);
        } catch (Exception e) {
            // The fallback view is not added to the container, so removing it in destroyItem does
            // nothing.
            itemView = new View(mContext);
            itemView.setBackgroundColor(Color.WHITE);
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
