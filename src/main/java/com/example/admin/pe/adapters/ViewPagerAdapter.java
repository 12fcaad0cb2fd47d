package com.example.admin.pe.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.example.admin.pe.R;
import com.example.admin.pe.Utilities.Utility;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Defaults to 1024 MB when the memory lookup throws, which picks inSampleSize 2.
     */
    long deviceMemory=1024;
    private int[] mResources;
    int screenWidth=0;
    /**
     * Decoded pages are cached by index, never released, so later visits reuse them.
     */
    ArrayList<Bitmap> bitmapArray=new ArrayList<Bitmap>();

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
        // Pages must be LinearLayout roots; the fallback plain View from instantiateItem never
        // matches here.
        return view == ((LinearLayout) o);
    }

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
            // The cache is appended in visit order, so bitmapArray.get(position) is correct only
            // when pages are first visited from 0 upward; jumping ahead stores a bitmap under the
            // wrong index.
            if(bitmapArray!=null && bitmapArray.size()>position){
                imageView.setImageBitmap(bitmapArray.get(position));
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Downscales by RAM: under 1000 MB every third pixel (1/9 the memory), under 2000
                // MB half each side (1/4), otherwise full size.
                if(deviceMemory<1000)//less than 1GB
                    options.inSampleSize=3;
                else if(deviceMemory<2000){//1GB-2GB
                    options.inSampleSize=2;
                }
                else    //2GB or more
                    options.inSampleSize=1;
                Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(),mResources[position],options);
                if(bitmapArray!=null){
                    bitmapArray.add(bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
            container.addView(itemView);
        } catch (Exception e) {
            // The fallback view is not added to the container, and destroyItem's LinearLayout cast
            // will throw on it.
            itemView = new View(mContext);
            itemView.setBackgroundColor(Color.WHITE);
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
