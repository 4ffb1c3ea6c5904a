package org.mapsforge.android.maps;

import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

/**
 * Extension to an OverlayItem that contains a text string and a audio file
 */
public class OverlayTextAudioItem extends OverlayItem {

  protected final String audioFile;
  protected final String ttsSnippet;
  protected final String ttsTitle;

  /**
   * Constructs a new OverlayTextAudioItem.
   *
   * @param point       the geographic position of this item.
   * @param title       the title of this item.
   * @param tts_title   the tts title to say, or null to use the title
   * @param snippet     the snippet of this item.
   * @param tts_snippet the tts text to say - can be used if snippet has html like sequences you don't want to hear
   * @param audio       a path to an audio file
   */
  public OverlayTextAudioItem(GeoPoint point, String title, String tts_title, String snippet, String tts_snippet, String audio) {
    super( point, title, snippet );
    // A null TTS text falls back to the displayed text. An empty string is kept as given and is
    // not replaced.
    if( tts_snippet != null )
      ttsSnippet = tts_snippet;
    else
      ttsSnippet = snippet;
    if( tts_title != null )
      ttsTitle = tts_title;
    else
      ttsTitle = title;
    // May be null; no check is made that the path exists.
    audioFile = audio;
  }

  /**
   * Same fallbacks as the full constructor, with no audio file.
   */
  public OverlayTextAudioItem(GeoPoint point, String title, String tts_title, String snippet, String tts_snippet) {
    super( point, title, snippet );
    if( tts_snippet != null )
      ttsSnippet = tts_snippet;
    else
      ttsSnippet = snippet;
    if( tts_title != null )
      ttsTitle = tts_title;
    else
      ttsTitle = title;
    audioFile = null;
  }

  /**
   * Never null unless both tts_snippet and snippet were null.
   */
  public String getTTSSnippet() {
    return ttsSnippet;
  }

  public String getTTSTitle() {
    return ttsTitle;
  }
}
