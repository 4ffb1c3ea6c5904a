/*
 * Shows a tapped item's title and snippet in a dialog, as the parent overlay does, and reads the
 * item's speech texts through the shared TextToSpeech; cancelling the dialog or calling unTap
 * stops the speech.
 */
package org.mapsforge.android.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;

import org.velvato.android.tipple.base.TippleActivity;

/**
 * Extension of the ArrayItemizedOverlayTweaked class that also speaks the tapped items.
 */
public class ArrayItemizedTextAudioOverlay extends ArrayItemizedOverlayTweaked
{
  protected final TextToSpeech tts_;
  protected AlertDialog dialogAlert;

	public ArrayItemizedTextAudioOverlay(Drawable defaultMarker, Context context, TextToSpeech tts)
	{
		super(defaultMarker,context);
    tts_ = tts;
	}

  /**
   * Shows the item's dialog and speaks its title and snippet
   */
  public synchronized boolean onTap(int index)
  {
    item = overlayItems.get(index);
    dialog = new AlertDialog.Builder(context);
    dialog.setTitle(item.getTitle());
    dialog.setMessage(item.getSnippet());
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog)
      {
        tts_.stop();
      }
    });
    // Stored so unTap can cancel it; unTap relies on an earlier onTap.
    dialogAlert = dialog.show();

    // Logging
    TippleActivity.log.optMessage( "Manual Location Tap", "Title: "+item.getTitle() );

    // Every item reached here must be an OverlayTextAudioItem, or the cast throws
    // ClassCastException.
    OverlayTextAudioItem text_audio_item = (OverlayTextAudioItem)overlayItems.get(index);
    // QUEUE_FLUSH drops speech left over from an earlier tap, then QUEUE_ADD queues the snippet
    // after the title.
    tts_.speak( text_audio_item.getTTSTitle(), TextToSpeech.QUEUE_FLUSH, null);
    tts_.speak( text_audio_item.getTTSSnippet(), TextToSpeech.QUEUE_ADD, null);
    return true;
  }

  /**
   * Closes the dialog and stops the speech
   */
  public synchronized boolean unTap()
  {
    dialogAlert.cancel();
    tts_.stop();
    return true;
  }

}
