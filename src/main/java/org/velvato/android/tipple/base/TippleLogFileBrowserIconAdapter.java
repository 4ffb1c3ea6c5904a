/*
 * Fills a list or grid with one two-line TextView per file, with the icon above the name.
 * updateFiles sets the array and whether index 0 stands for the parent folder; getView then draws
 * that slot as ".." with a back icon, directories with a directory icon and other files with a map
 * icon.
 */
package org.velvato.android.tipple.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import org.velvato.android.tipple.R;

/**
 * Shows files as icons with their names; directories get a directory icon,
 * and a ".." entry with a back icon stands for the parent folder.
 */
class TippleLogFileBrowserIconAdapter extends BaseAdapter
{
  private Context context;
  private File[] files;
  private TextView textView;
  private boolean hasParentFolder;
  private File currentFile;
  
  // Constructor
  TippleLogFileBrowserIconAdapter(Context c)
  {
    context = c;
  }
  

  @Override
  public int getCount()
  {
    // Before updateFiles is called there are no entries.
    if (files == null)
    {
      return 0;
    }
    return files.length;
  }


  @Override
  public Object getItem(int position)
  {
    return files[position];
  }


  @Override
  public long getItemId(int position)
  {
    return position;
  }


  public View getView( int position, View convertView, ViewGroup parent)
  {
    // A recycled TextView keeps its lines, gravity and padding; only its icon and text are
    // replaced below.
    if( convertView instanceof TextView )
      textView = (TextView)convertView;
    else
    {
      textView = new TextView(context);
      textView.setLines(2);
      textView.setGravity(Gravity.CENTER_HORIZONTAL);
      textView.setPadding(5,10,5,10);
    }

    // With hasParentFolder the array still needs an entry at index 0, since getCount counts it,
    // but that entry's file is not shown.
    if ((position == 0) && (hasParentFolder))
    {
      textView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_menu_back, 0, 0 );
      textView.setText("..");
    }
    else
    {
      currentFile = files[position];

      if (currentFile.isDirectory())
        textView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_menu_archive, 0, 0 );
      else
        textView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_menu_mapmode, 0, 0 );

      textView.setText(currentFile.getName());
    }
    return textView;
  }


  void updateFiles(File[] files, boolean hasParentFolder)
  {
    this.files = files;
    this.hasParentFolder = hasParentFolder;
  }
}
