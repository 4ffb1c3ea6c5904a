/*
 * Lists a folder's entries in an auto-fitting grid through TippleLogFileBrowserIconAdapter,
 * starting in the log folder. Each browseTo swaps the adapter's files and tells the grid to
 * redraw, and onItemClick either goes into a folder or hands the picked path back to the caller
 * and finishes.
 */
package org.velvato.android.tipple.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;

/**
 * Browses the folders from the log folder on. Tapping a folder, or "..", opens it; tapping a file
 * returns its absolute path as the "logFile" extra.
 */
public class TippleLogFileBrowser extends Activity
    implements AdapterView.OnItemClickListener
{
    protected TippleLogFileBrowserIconAdapter adapter_;

    @Override protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        GridView grid_view = new GridView(this);
        grid_view.setNumColumns(GridView.AUTO_FIT);
        // Column width in pixels.
        grid_view.setColumnWidth(120);
        adapter_ = new TippleLogFileBrowserIconAdapter(this);
        grid_view.setAdapter(adapter_);
        grid_view.setOnItemClickListener(this);
        setContentView(grid_view);
        browseTo(new File(TippleActivity.getLogDirectory()));
    }

    /**
     * Lists the folder's files; a parent folder comes first, where the adapter shows it as "..".
     */
    protected void browseTo(File folder)
    {
        // The parent is null at the top of the file system; then no ".." entry is made and the
        // adapter is told so.
        File parent = folder.getParentFile();
        File[] children = folder.listFiles();
        // An unreadable folder lists nothing.
        if (children == null) {
            children = new File[0];
        }
        File[] files = children;
        if (parent != null) {
            // For example a folder with two entries and a parent gives three, with the parent at
            // index 0, the place the adapter shows as "..".
            files = new File[children.length + 1];
            files[0] = parent;
            System.arraycopy(children, 0, files, 1, children.length);
        }
        adapter_.updateFiles(files, parent != null);
        adapter_.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        File file = (File) adapter_.getItem(position);
        // The parent entry is a folder too, so tapping ".." takes this same branch.
        if (file.isDirectory()) {
            browseTo(file);
        }
        else {
            setResult(RESULT_OK, new Intent().putExtra("logFile", file.getAbsolutePath()));
            finish();
        }
    }
}
