/*
 * Builds a popup menu of help topics anchored to a view and, when a topic is picked, shows that
 * topic's title and text in a dialog with a single OK button. The constructor fills the menu and
 * registers the object as its own click listener, so showMenu can be called at once.
 * onMenuItemClick maps the item id to a title and text resource pair and hands both to
 * createHelpMenu. The tip, user and color topics are added only when the display-mode flag is
 * true.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class MenuCalcHelp extends PopupMenu implements PopupMenu.OnMenuItemClickListener
{
  /**
   * Each constant is both a menu item id and a case label in onMenuItemClick, so the values must
   * stay distinct.
   */
  private static final int GENERAL_HELP = 0;
  private static final int SCIENTIFIC_HELP = 1;
  private static final int HEX_HELP = 2;
  private static final int TIP_HELP = 3;
  private static final int USER_HELP = 4;
  private static final int COLOR_HELP = 5;
    
  /**
   * Static, so every instance's dialogs use the context of the most recently constructed menu.
   */
  private static Context mContext;
  private static final Typeface mFont = EZcalcApp.DejaVuSansFont;
  
  
  public MenuCalcHelp(Context context, View view, Handler handler, boolean calcDisplayMode)
  {
    super(context, view);
    mContext = context;

    getMenu().add(0, GENERAL_HELP, 0, mContext.getString(R.string.general_help_title));
    getMenu().add(0, SCIENTIFIC_HELP, 0, mContext.getString(R.string.scientific_help_title));
    getMenu().add(0, HEX_HELP, 0, mContext.getString(R.string.hex_help_title));
    // The switch cases for these three ids can only be reached when they were added here.
    if (calcDisplayMode == true)
    {
      getMenu().add(0, TIP_HELP, 0, mContext.getString(R.string.tip_help_title));
      getMenu().add(0, USER_HELP, 0, mContext.getString(R.string.user_help_title));
      getMenu().add(0, COLOR_HELP, 0, mContext.getString(R.string.color_help_title));
    }

    setOnMenuItemClickListener(this);
  }

  
  public void showMenu()
  {
    show();
  }


  /**
   * An id that matches no case shows nothing; the method returns false on every path.
   */
  public boolean onMenuItemClick(MenuItem item) 
  {
    switch (item.getItemId()) 
    {
      case GENERAL_HELP:
        createHelpMenu(mContext.getString(R.string.general_help_title), mContext.getString(R.string.general_help));
        break;
      case SCIENTIFIC_HELP:
        createHelpMenu(mContext.getString(R.string.scientific_help_title), mContext.getString(R.string.scientific_help));
        break;
      case HEX_HELP:
        createHelpMenu(mContext.getString(R.string.hex_help_title), mContext.getString(R.string.hex_help));
        break;
      case TIP_HELP:
        createHelpMenu(mContext.getString(R.string.tip_help_title), mContext.getString(R.string.tip_help));
        break;
      case USER_HELP:
        createHelpMenu(mContext.getString(R.string.user_help_title), mContext.getString(R.string.user_help));
        break;
      case COLOR_HELP:
        createHelpMenu(mContext.getString(R.string.color_help_title), mContext.getString(R.string.color_help));
        break;
    }

    return false;
  }

  
  private void createHelpMenu(String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    // The colon is appended here, so the title resources themselves carry none.
    builder.setTitle(title+":");
    builder.setMessage(message);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    {
      public void onClick(DialogInterface dialog, int whichButton) 
      {
        dialog.dismiss();
      }
    });    
    AlertDialog alert = builder.create();
    alert.show();
    // The lookup comes after show() because the dialog's message view exists only once the dialog
    // has been shown; this is why the typeface is set here and not on the builder.
    TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
    alertMessage.setTypeface(mFont);
  }
  
  
}
