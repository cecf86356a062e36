/*
 * Binds one Page to a row of the step picker list. It shows a thumbnail from the page's first
 * video, image or youtube element, picks a type icon from the page type, and sets a title. The
 * title is the localized step text if it has one, else the localized name with its HTML stripped,
 * else a numbered default label. The adapter given to the constructor supplies the language and
 * the activity used for the title, and getLayoutRes names the row layout that this holder expects.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.stepPicker.views;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.views.BaseItemViewHolder;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

public class StepPickerViewHolder
    extends BaseItemViewHolder {

  /**
   * Kept here as well as passed to super, so that updateView can read the current language and the
   * activity resources.
   */
  private final BasePickerListAdapter adapter;

  public StepPickerViewHolder( View itemView ,
                               BasePickerListAdapter adapter ) {
    super( itemView ,
           adapter );
    this.adapter = adapter;
  }

  public static int getLayoutRes() {
    return R.layout.peoplbrain_editor_base_picker_step_item;
  }

  @Override
  public void updateView( Object object ) {
    Page page = ( Page ) object;
    View view = this.itemView;
    if( view != null && page != null ) {
      TextView name = view.findViewById( R.id.peoplbrain_editor_item_guide_name );

      ImageView typeImageView = view.findViewById( R.id.peoplbrain_editor_item_page_type );

      ImageView imageView = view.findViewById( R.id.peoplbrain_editor_item_image_view );
      if( imageView != null ) {
        // The thumbnail starts hidden. It becomes visible only after a Glide load is issued, or in
        // the image case of the switch below when the page has a background color.
        imageView.setVisibility( View.INVISIBLE );
        // Thumbnail taken from the first media element of the page
        String preview = page.getPagePreview( "mini" );
        // The page-level mini preview only decides whether a thumbnail is looked up at all; the
        // URL actually loaded comes from the element.
        if( preview != null ) {
          if( page.getElements() != null ) {
            Object imageUrl = null;
            for( PageElement element : page.getElements() ) {
              if( element != null && element.getType() != null ) {
                // Elements of any other type, or with a null type, are skipped, so the loop looks
                // for the first video, image or youtube element.
                if( !element.getType().equals( "video" ) &&
                    !element.getType().equals( "image" ) &&
                    !element.getType().equals( "youtube" ) ) {
                  continue;
                }
                // The element's URL values are tried first with the "mini" size; its preview map
                // is tried only if that gives nothing.
                if( element.getUrl() != null ) {
                  HashMap< String, String > urlList = element.getUrl().getValues();
                  imageUrl = ScreenUtils.getAvailableElementUrl( imageView.getContext() , "mini" , urlList );
                }
                if( imageUrl == null && element.getPreview() != null ) {
                  // The preview is cast to the same String-to-String map shape as the URL values,
                  // so the same lookup can be applied to it.
                  HashMap< String, String > urlList = ( HashMap< String, String > ) element.getPreview();
                  imageUrl = ScreenUtils.getAvailableElementUrl( imageView.getContext() , "mini" , urlList );
                }
                if( imageUrl != null ) {
                  // Glide errors are caught and logged, so the row still gets its type icon and
                  // title.
                  try {
                    Glide
                        .with( imageView.getContext() )
                        .load( imageUrl )
                        .apply( new RequestOptions()
                            .diskCacheStrategy( DiskCacheStrategy.AUTOMATIC )
                            .centerCrop() )
                        .into( imageView );
                    imageView.setVisibility( View.VISIBLE );
                  }
                  catch( Exception e ) {
                    System.err.println( "Cannot print Glide : " + e.getMessage() );
                  }
                }
                // Stops at the first media element even when no URL was found for it, so later
                // media elements are never tried.
                break;
              }
            }
          }
        }
        else {
          // No preview: clear the picture
          imageView.setImageDrawable( null );
        }
      }

      // A switch on a String throws NullPointerException when the type is null. Any type not
      // listed falls to the default case and gets the text icon.
      switch( page.getType() ) {
        case "3d":
          typeImageView.setImageResource( R.drawable.ic_type_3d_white_border_black );
        break;
        case "dailymotion":
        case "brightcove":
        case "youtube":
        case "video":
          typeImageView.setImageResource( R.drawable.ic_type_video_white_border_black );
        break;
        case "text":
        default:
          typeImageView.setImageResource( R.drawable.ic_type_text_white_border_black );
        break;
        case "form":
          typeImageView.setImageResource( R.drawable.ic_type_form_white_border_black );
        break;
        case "table":
          typeImageView.setImageResource( R.drawable.ic_type_table_white_border_black );
        break;
        case "embed":
          typeImageView.setImageResource( R.drawable.ic_embed_24dp );
        break;
        case "image":
          typeImageView.setImageResource( R.drawable.ic_type_image_white_border_black );
          // Image pages with a background color show it in the thumbnail view even if no picture
          // was loaded. Color.parseColor accepts forms such as "#RRGGBB" and throws
          // IllegalArgumentException for text it cannot parse.
          if( page.getBgcolor() != null ) {
            imageView.setVisibility( View.VISIBLE );
            imageView.setBackgroundColor( Color.parseColor( page.getBgcolor() ) );
          }
        break;
      }

      // Use the step name, else use the name of the page
      String tmp = null;
      // The step text is used only when it exists for the adapter's language and is non-empty.
      if( page.getStep() != null && page.getStep().get( adapter.getLang() ) != null &&
          page.getStep().get( adapter.getLang() ).length() > 0 ) {
        tmp = page.getStep().get( adapter.getLang() );
      }
      else if( page.getName() != null && page.getName().get( adapter.getLang() ) != null ) {
        // API 24 and above use the fromHtml overload that takes a mode flag; older devices use the
        // single-argument form.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
          tmp = Html.fromHtml( page.getName().get( adapter.getLang() ) ,
                               Html.FROM_HTML_MODE_LEGACY ).toString();
        }
        else {
          tmp = Html.fromHtml( page.getName().get( adapter.getLang() ) ).toString();
        }
        // Tags are already gone; this trims the text and removes line breaks, so "<p>Intro</p>"
        // ends up as "Intro".
        tmp = tmp.trim().replaceAll( "\n" , "" );
        // A name that is blank after stripping falls back to the default label plus the 1-based
        // position, so position 0 gives the label followed by " 1".
        if( tmp.length() <= 0 ) {
          tmp = adapter.getActivity().getResources().getString( R.string.peoplbrain_editor_comments_step_name ) + " " + ( page.getPosition() + 1 );
        }
      }
      else {
        tmp = adapter.getActivity().getResources().getString( R.string.peoplbrain_editor_comments_step_name ) + " " + ( page.getPosition() + 1 );
      }
      name.setText( tmp );
    }
  }
}
