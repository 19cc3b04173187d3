/*
 * Queries MediaStore for external videos, newest first by date added, and lists their display
 * names. The file paths are kept in paths at the same indexes as the names, so a tapped row's
 * index picks its path. That path is wrapped in a MediaItem and passed to VideoUploadActivity
 * before this screen closes.
 */
package com.lorvedex.xiaoyu.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvedex.xiaoyu.MainActivity;
import com.lorvedex.xiaoyu.R;
import com.lorvedex.xiaoyu.app.BaseFragmentActivity;
import com.lorvedex.xiaoyu.bean.MediaItem;

import java.util.ArrayList;

/** Lists the device's videos; the chosen one goes to VideoUploadActivity. */
public class SelectVideoActivity extends BaseFragmentActivity {

    /**
     * Index-aligned with the names shown in the list; both are filled in the same cursor loop.
     */
    private ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        findViewById(R.id.ig_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, so the list shows tv_empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA (the file path) and column 1 is DISPLAY_NAME, matching the
                // projection order above.
                paths.add(cursor.getString(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setEmptyView(findViewById(R.id.tv_empty));
        lv_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SelectVideoActivity.this, VideoUploadActivity.class);
                // The same path is passed for both MediaItem arguments.
                intent.putExtra("itemClickGoods", new MediaItem(paths.get(i), paths.get(i)));
                startActivity(intent);
                // Finishing after starting the upload screen removes this picker from the back
                // stack.
                finish();
            }
        });
        MainActivity.setStatusBarColor(this);
    }
}
