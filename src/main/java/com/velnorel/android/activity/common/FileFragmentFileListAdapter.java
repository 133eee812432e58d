/*
 * Backs a file-browser list where each row shows a name, a type icon and a selection mark for one
 * entry of two parallel lists, one of names and one of paths. The constructor decodes every icon
 * bitmap once and resets the static selection map to false for each position. getView reads that
 * map, resolves the path to a File, and picks the icon from the directory check or the lowercased
 * extension, decoding a 40x40 thumbnail for image files. The names and paths lists must stay the
 * same length and order, since both are indexed by row position.
 */
package com.velnorel.android.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileFragmentFileListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> names = null;
    /**
     * File paths, indexed by the same position as names.
     */
    private ArrayList<String> paths = null;

    /**
     * Icons decoded once in the constructor and shared by every row; other is the fallback for
     * extensions that match no branch.
     */
    private Bitmap back, directory, txt, mp3, wma, aac, wav, gp, mp4, rmvb, rm, avi, doc, ppt, exl, pdf, apk, html, png,
            jpg, gif, jpeg, bmp, other;
    private LayoutInflater inflater;

    /**
     * Cached child views of one row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public class FileViewHolder {
        public TextView fileNameText;
        public ImageView fileIcon;
        public ImageView selectIcon;
    }

    /**
     * Selection state keyed by row position; being static, it is shared by all instances and each
     * new adapter replaces it with a fresh map.
     */
    public static Map<Integer, Boolean> isSelected;

    /**
     * Decodes all icons from resources up front and seeds isSelected with false for positions 0 to
     * names.size() - 1; getView unboxes isSelected.get(position), so the map needs an entry for
     * every position it draws.
     */
    @SuppressLint("UseSparseArrays")
    public FileFragmentFileListAdapter(Context context, ArrayList<String> names, ArrayList<String> paths) {
        this.context = context;
        this.names = names;
        this.paths = paths;

        back = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileback);
        directory = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);

        txt = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_txt);
        mp3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_mp3);
        wma = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_wma);
        aac = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_aac);
        wav = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_wav);
        gp = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_3gp);
        mp4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_mp4);
        rmvb = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_rmvb);
        rm = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_rm);
        avi = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_avi);
        doc = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_doc);
        ppt = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_ppt);
        exl = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_xls);
        pdf = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_pdf);
        apk = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_apk);
        html = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_html);
        png = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_png);
        jpg = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_jpg);
        gif = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_gif);
        jpeg = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_jpeg);
        bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_bmp);
        other = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_ico_image);
        inflater = LayoutInflater.from(context);

        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < names.size(); i++) {
            isSelected.put(i, false);
        }

    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: selection mark first, then label, icon and mark visibility by entry kind.
     * Each branch sets the mark's visibility because a recycled view keeps whatever the previous
     * row left.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FileViewHolder viewHolder;
        // Inflates a new row only when the list has no view to recycle; otherwise the holder saved
        // in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_fragment_filelist_list_item, null);

            viewHolder = new FileViewHolder();
            viewHolder.fileNameText = (TextView) convertView.findViewById(R.id.file_fragment_filelist_list_item_filename);
            viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_fragment_filelist_list_item_fileicon);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.file_fragment_filelist_list_item_select);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }

        // The mark image follows the shared map even on rows where it is hidden below.
        if (isSelected.get(position)) {
            viewHolder.selectIcon.setImageResource(R.drawable.selected_item);
        } else {
            viewHolder.selectIcon.setImageResource(R.drawable.unselected_item);
        }

        File file = new File(paths.get(position).toString());

        // The marker row shows a translated label and the back icon and cannot be selected.
        if (names.get(position).equals("@2")) {
            viewHolder.fileNameText.setText(LanguageManager.translate("returnToTheParentDirectory"));
            viewHolder.fileIcon.setImageBitmap(back);
            viewHolder.selectIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.fileNameText.setText(file.getName());

            // Directories get the folder icon and a hidden mark, so only plain files show a
            // selectable mark.
            if (file.isDirectory()) {

                viewHolder.fileIcon.setImageBitmap(directory);
                viewHolder.selectIcon.setVisibility(View.INVISIBLE);
            } else if (file.isFile()) {
                // 如果选取的是文件，设为可选状态
                String filename = file.getName();
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf",
                // "a.tar.gz" gives "gz". With no dot lastIndexOf returns -1, so the whole name is
                // used, e.g. "README" gives "readme" and falls to the generic icon.
                String end = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
                if (end.equals("txt")) {
                    viewHolder.fileIcon.setImageBitmap(txt);
                } else if (end.equals("mp3")) {
                    viewHolder.fileIcon.setImageBitmap(mp3);
                } else if (end.equals("wma")) {
                    viewHolder.fileIcon.setImageBitmap(wma);
                } else if (end.equals("aac")) {
                    viewHolder.fileIcon.setImageBitmap(aac);
                } else if (end.equals("wav")) {
                    viewHolder.fileIcon.setImageBitmap(wav);
                } else if (end.equals("3gp")) {
                    viewHolder.fileIcon.setImageBitmap(gp);
                } else if (end.equals("mp4")) {
                    viewHolder.fileIcon.setImageBitmap(mp4);
                } else if (end.equals("rmvb")) {
                    viewHolder.fileIcon.setImageBitmap(rmvb);
                } else if (end.equals("rm")) {
                    viewHolder.fileIcon.setImageBitmap(rm);
                } else if (end.equals("avi")) {
                    viewHolder.fileIcon.setImageBitmap(avi);
                } else if (end.equals("doc") || end.equals("docx")) {
                    viewHolder.fileIcon.setImageBitmap(doc);
                } else if (end.equals("ppt") || end.equals("pptx")) {
                    viewHolder.fileIcon.setImageBitmap(ppt);
                } else if (end.equals("xls") || end.equals("xlsx")) {
                    viewHolder.fileIcon.setImageBitmap(exl);
                } else if (end.equals("pdf")) {
                    viewHolder.fileIcon.setImageBitmap(pdf);
                } else if (end.equals("apk")) {
                    viewHolder.fileIcon.setImageBitmap(apk);
                } else if (end.equals("html")) {
                    viewHolder.fileIcon.setImageBitmap(html);
                } else if (end.equals("png") || end.equals("jpg") || end.equals("gif") || end.equals("jpeg") || end.equals("bmp") || end.equals("kpg")) {
                    // Image files show a thumbnail of their own content instead of a fixed icon,
                    // decoded from disk each time the row is bound.
                    Bitmap bmpDefaultPic = getImageThumbnail(paths.get(position).toString(), 40, 40);
                    viewHolder.fileIcon.setImageBitmap(bmpDefaultPic);
                } else {
                    viewHolder.fileIcon.setImageBitmap(other);

                }
            }
        }

        return convertView;
    }

    /**
     * 根据所给路径的文件，获取规定大小的缩略图
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {

        Bitmap bitmap = null;
        //通过ImageOptions.inJustDecodeBounds属性判断，可以在不为bitmap分配内存的情况下，获取到图片的高、宽信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only outWidth and outHeight without allocating pixels; the bitmap
        // returned in this mode is null.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        // 计算出实际宽高和目标宽高的比率
        options.inJustDecodeBounds = false;

        // Sample size is the smaller of the width and height ratios, so the decoded image stays at
        // least as large as the target on its tighter side. Example: a 4000x3000 image with a
        // 40x40 target gives 100 and 75, so 75 is used; the decoder may round that down to a power
        // of two, 64.
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // Images smaller than the target give a ratio of 0, e.g. 30x20 gives 0 and 0; a sample
        // size of 1 decodes them at full size.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        // 重新载入图片,并修改了图片大小
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        // Center-crops and scales the sampled bitmap to exactly width by height;
        // OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap once the thumbnail is made.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

}
