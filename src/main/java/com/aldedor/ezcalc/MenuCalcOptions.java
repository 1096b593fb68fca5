/*
 * Shows a popup menu of keypad layout and appearance settings and opens a small dialog for each
 * choice. Each accepted change goes to the caller's Handler as a Message whose Bundle holds a
 * "status" string and an int or boolean "value". The constructor lists the options passed in and
 * sets up one shared color picker and a theme menu. The owner pushes current colors and tip values
 * through the setters, then calls showMenu, which adds or removes the two tip items and stores the
 * row and column counts that seed the pickers. Clicks are dispatched by title, and mColorSelection
 * tells the shared picker's callback which color it is editing.
 */
package com.aldedor.ezcalc;

import static com.aldedor.ezcalc.MenuCalcOptions.MenuStandardOptions.*;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldedor.ezcalc.colorpicker.ColorPickerDialog;

@SuppressLint("ViewConstructor")
public class MenuCalcOptions extends PopupMenu implements PopupMenu.OnMenuItemClickListener
{
  private static final boolean mCalcDisplayMode = false;
  
  private Context mContext; 
  private Handler mHandler;
  private SharedPreferences mPrefs;
  private ColorPickerDialog mColorPickerDialog;
  private MenuThemes mThemeMenu;
  private MenuStandardOptions[] mMenuList;
  
  /**
   * Ordinal of the option whose color the shared picker is editing; it is set just before the
   * picker is shown and read in its change callback.
   */
  private int mColorSelection;
  /**
   * Overwritten by each showMenu call; these counts are the pickers' start values, and a Save that
   * picks the same count sends nothing.
   */
  private int mNumRows = 5;
  private int mNumCols = 5;
  /**
   * Zero means no percent has been supplied yet; setUserTipPercent then starts its picker at 25.
   */
  private int mUserTipPercent = 0;
  private boolean mTipRoundOff = false;
  /**
   * Defaults until the setters supply the live colors; each is the picker's starting color when
   * its option is chosen.
   */
  private int mBackgroundColor = Color.BLACK;
  private int m2ndFunctionColor = Color.WHITE;
  private int mDisplayColor = Color.WHITE;
  private int mDisplayTextColor = Color.BLACK;

  
  /**
   * Every option this menu can offer. The ordinal serves as menu item id and as the value kept in
   * mColorSelection, and the resource id supplies the title.
   */
  public enum MenuStandardOptions
  {
    SHOW_EMPTY_BUTTONS (R.string.show_empty_buttons),
    NUM_ROWS          (R.string.num_of_rows),
    NUM_COLS          (R.string.num_of_columns),
    BACKGROUND_COLOR  (R.string.Background_Color),
    SECOND_FCN_TEXT_COLOR (R.string.Second_Function_Text_Color),
    RESET_ALL_BUTTONS       (R.string.Reset_All_Buttons),
    RESET_ALL_COLORS        (R.string.Reset_All_Colors),
    USER_TIP_PERCENT        (R.string.Tip_Percent),
    TIP_ROUND_OFF           (R.string.Tab_Rounding),
    USER_MENU_OPTIONS       (R.string.User_Menu_Options),
    DISPLAY_COLOR           (R.string.Display_Color),
    DISPLAY_TEXT_COLOR      (R.string.Display_Text_Color),
    SET_THEME_COLOR         (R.string.Set_Theme_Color),
    INVALID                 (R.string.Invalid);

    int mResourceID;
    MenuStandardOptions(int resourceID)
    {
      mResourceID = resourceID;
    }
    
    /**
     * Resolves the title through the app-wide context, so it needs no menu instance;
     * onMenuItemClick matches clicked titles against this same string.
     */
    public String getText()
    {
      Context context = EZcalcApp.getContext();
      String text = context.getString(mResourceID);
      return (text);
    }
  }


  public MenuCalcOptions (FragmentActivity a, TextView view, Handler handler, MenuStandardOptions[] menuList)
  {
    super(a, view);
    mContext = a;
    mHandler = handler;
    // Read here only for the show-empty setting.
    mPrefs = mContext.getSharedPreferences("EZcalcPrefs", Context.MODE_PRIVATE);
    // The menu starts with the keypad's own items. showMenu adds the tip items on demand.
    mMenuList = menuList;
    
    // One picker serves all four color options; black is only its start color until
    // setInitialColor is called for each choice.
    mColorPickerDialog = new ColorPickerDialog(mContext,Color.BLACK);
    mColorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() 
    {
      @Override
      public void onColorChanged(int color) 
      {
        // ORing 0xff000000 forces full alpha. For example, a picked 0x00336699 is stored and sent
        // as 0xff336699. A selection that matches none of the four branches changes nothing.
        if (mColorSelection == BACKGROUND_COLOR.ordinal())
        {
          mBackgroundColor = color | 0xff000000;
          sendMessage("Background Color", mBackgroundColor);
        }
        else if (mColorSelection == SECOND_FCN_TEXT_COLOR.ordinal())
        {
          m2ndFunctionColor = color | 0xff000000;
          sendMessage("2nd Function Text Color", m2ndFunctionColor);
        }
        else if (mColorSelection == DISPLAY_COLOR.ordinal())
        {
          mDisplayColor = color | 0xff000000;
          sendMessage("Display Color", mDisplayColor);
        }
        else if (mColorSelection == DISPLAY_TEXT_COLOR.ordinal())
        {
          mDisplayTextColor = color | 0xff000000;
          sendMessage("Display Text Color", mDisplayTextColor);
        }
      }
    });
    mColorPickerDialog.setHexValueEnabled(true);
    
    // The theme menu gets the same anchor view and Handler as this menu.
    mThemeMenu = new MenuThemes(mContext, view, handler);

    // Item ids are enum ordinals, not list positions, so the findItem and removeItem calls in
    // showMenu work whatever order menuList has.
    for (int i=0; i<mMenuList.length; i++)
    {
      getMenu().add(Menu.NONE, mMenuList[i].ordinal(), Menu.NONE, mMenuList[i].getText());
    }

    setOnMenuItemClickListener(this);
  }

  
  /**
   * Stores the current tip values so the tip dialogs open on them and a save that repeats a value
   * sends nothing.
   */
  public void setTipValues(int percent, boolean tipRoundOff)
  {
    mUserTipPercent = percent;
    mTipRoundOff = tipRoundOff;
  }
  
  
  /**
   * Seeds the picker's start color; like the other color setters, it sends no message.
   */
  public void setBackgroundColor(int color)
  {
    mBackgroundColor = color;
  }
  
  
  public void set2ndFunctionColor(int color)
  {
    m2ndFunctionColor = color;
  }
  
  
  public void setDisplayColor(int color)
  {
    mDisplayColor = color;
  }
  
  
  public void setDisplayTextColor(int color)
  {
    mDisplayTextColor = color;
  }
  
  
  /**
   * Entry point for displaying the menu; it syncs the tip items with tipMode and records the grid
   * size before show().
   */
  public void showMenu(boolean tipMode, int numRows, int numCols)
  {
    if (tipMode == true)
    {
      // The percent item stands in for the pair. Both items are added together and removed
      // together, so repeated calls never duplicate them.
      if (getMenu().findItem(USER_TIP_PERCENT.ordinal()) == null)
      {
        getMenu().add(Menu.NONE, USER_TIP_PERCENT.ordinal(), Menu.NONE, USER_TIP_PERCENT.getText());
        getMenu().add(Menu.NONE, TIP_ROUND_OFF.ordinal(), Menu.NONE, TIP_ROUND_OFF.getText());
      }
    }
    else
    {
      if (getMenu().findItem(USER_TIP_PERCENT.ordinal()) != null)
      {
        getMenu().removeItem(TIP_ROUND_OFF.ordinal());
        getMenu().removeItem(USER_TIP_PERCENT.ordinal());
      }
    }
    
    mNumRows = numRows; 
    mNumCols = numCols;
    show();
  }

  
  /**
   * Compares the clicked title with each option's text in turn; the first match wins and an
   * unmatched title does nothing. Returns false on every path.
   */
  public boolean onMenuItemClick(MenuItem item)
  {
    CharSequence choice = item.getTitle();
    if (choice.equals(USER_MENU_OPTIONS.getText()))
    {
      // Only notifies the Handler, with a value of 0.
      sendMessage("User Menu Options", 0);
    }
    else if (choice.equals(SHOW_EMPTY_BUTTONS.getText()))
    {
      setShowEmptyButtons();
    }
    else if (choice.equals(NUM_ROWS.getText()))
    {
      setRowsPicker();
    }
    else if (choice.equals(NUM_COLS.getText()))
    {
      setColumnsPicker();
    }
    else if (choice.equals(BACKGROUND_COLOR.getText()))
    {
      // mColorSelection must be set before show(), because the shared callback reads it when a
      // color is chosen.
      mColorSelection = BACKGROUND_COLOR.ordinal();
      mColorPickerDialog.setInitialColor(mBackgroundColor);
      mColorPickerDialog.show();
    }
    else if (choice.equals(SECOND_FCN_TEXT_COLOR.getText()))
    {
      mColorSelection = SECOND_FCN_TEXT_COLOR.ordinal();
      mColorPickerDialog.setInitialColor(m2ndFunctionColor);
      mColorPickerDialog.show();
    }
    else if (choice.equals(DISPLAY_COLOR.getText()))
    {
      mColorSelection = DISPLAY_COLOR.ordinal();
      mColorPickerDialog.setInitialColor(mDisplayColor);
      mColorPickerDialog.show();
    }
    else if (choice.equals(DISPLAY_TEXT_COLOR.getText()))
    {
      mColorSelection = DISPLAY_TEXT_COLOR.ordinal();
      mColorPickerDialog.setInitialColor(mDisplayTextColor);
      mColorPickerDialog.show();
    }
    else if (choice.equals(RESET_ALL_BUTTONS.getText()))
    {
      resetAllButtons();
    }
    else if (choice.equals(RESET_ALL_COLORS.getText()))
    {
      resetAllColors();
    }
    else if (choice.equals(SET_THEME_COLOR.getText()))
    {
      mThemeMenu.show();
    }
    else if (choice.equals(USER_TIP_PERCENT.getText()))
    {
      setUserTipPercent();
    }
    else if (choice.equals(TIP_ROUND_OFF.getText()))
    {
      setTipRoundOff();
    }
    return false;
  }

 
 /**
  * Reads the stored show-empty preference, which defaults to true when absent, and preselects the
  * matching radio button. On Save it sends a boolean only if the choice differs from the one the
  * dialog opened with. The preference itself is never written here.
  */
 private void setShowEmptyButtons()
  {
    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.menu_calc_showempty, null);
      
    // Get UI elements
    final RadioGroup radioGroupSplash = (RadioGroup)view.findViewById(R.id.menu_usercalcplus_radio_group_show_empty);
    
    // Get user preference of whether to show empty buttons, and display it on the options screen
    final boolean origShowEmptyButton = mPrefs.getBoolean("EZCALC_USER_SHOW_EMPTY", true);
    int origShowEmptyValue = R.id.menu_usercalcplus_show_empty_false;
    if (origShowEmptyButton) origShowEmptyValue = R.id.menu_usercalcplus_show_empty_true;
    radioGroupSplash.check(origShowEmptyValue);
 
    // Create the dialog box that contains the Options Menu
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(view);
    builder.setIcon(R.drawable.ic_action_settings);
    builder.setTitle(mContext.getString(R.string.show_empty_buttons)+":");
 
    // Add the "Save" button to the dialog
    final int initialShowEmptyValue = origShowEmptyValue;
    // The final copy lets the listener compare against the opening choice. For example, opening on
    // true and saving false sends ("Show Empty Buttons", false), while saving true sends nothing.
    builder.setPositiveButton(mContext.getString(R.string.Save), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        // Read the selected radio button
        RadioGroup radioGroupSplash = (RadioGroup)((AlertDialog)dialog).findViewById(R.id.menu_usercalcplus_radio_group_show_empty);
        int showEmptyValue = radioGroupSplash.getCheckedRadioButtonId();
        
        // Dismiss the dialog
        dialog.dismiss();
        
        // Report the value of the radio button that the user has selected
        if (showEmptyValue != initialShowEmptyValue)
        {
          if (showEmptyValue == R.id.menu_usercalcplus_show_empty_true)
          {
            sendMessage("Show Empty Buttons", true);
          }
          else
          {
            sendMessage("Show Empty Buttons", false);
          }
        }
      }
    });
       
    // Add the "Cancel" button to the dialog
    builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
        {
        // Dismiss the dialog
        dialog.dismiss();
        }
    });
      
   // Display the dialog
   AlertDialog alert = builder.create();
   alert.show();
 
  } 
 
 
  /**
   * Offers 4 to 10 rows, starting at mNumRows from the last showMenu. Wrapping is off, so
   * scrolling stops at the ends, and blocking descendant focus keeps the picker's text field from
   * taking focus.
   */
  private void setRowsPicker()
  {
    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_rowscolumnspicker, null);
      
    // Get UI elements
    final NumberPicker numRowsPicker = (NumberPicker)view.findViewById(R.id.rowsColumnsPicker);

    // Set up the picker with the current number of rows on the calculator pad
    numRowsPicker.setMinValue(4);
    numRowsPicker.setMaxValue(10);
    numRowsPicker.setValue(mNumRows);
    numRowsPicker.setEnabled(true);
    numRowsPicker.setWrapSelectorWheel(false);
    numRowsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
 
    // Create the dialog box that contains the Options Menu
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(view);
    builder.setIcon(R.drawable.ic_action_settings);
    builder.setTitle(mContext.getString(R.string.num_of_rows)+":");
    builder.setPositiveButton(mContext.getString(R.string.Save), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        int numRows = numRowsPicker.getValue();
        dialog.dismiss();
      
        // mNumRows is not updated here, so the picker reopens on the old count until showMenu
        // passes a new one.
        if (numRows != mNumRows)
        {
          sendMessage("Rows Changed", numRows);
        }
      }
    });

    builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
        {
        // Dismiss the dialog
        dialog.dismiss();
        }
    });
      
    AlertDialog alert = builder.create();
    alert.show();
  } 
 

  /**
   * Same flow as setRowsPicker over 3 to 12 columns, reusing the same picker layout.
   */
  private void setColumnsPicker()
  {
    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_rowscolumnspicker, null);
      
    // Get UI elements
    final NumberPicker numColsPicker = (NumberPicker)view.findViewById(R.id.rowsColumnsPicker);

    // Set up the picker with the current number of columns on the calculator pad
    numColsPicker.setMinValue(3);
    numColsPicker.setMaxValue(12);
    numColsPicker.setValue(mNumCols);
    numColsPicker.setEnabled(true);
    numColsPicker.setWrapSelectorWheel(false);
    numColsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

    // Create the dialog box that contains the Options Menu
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(view);
    builder.setIcon(R.drawable.ic_action_settings);
    builder.setTitle(mContext.getString(R.string.num_of_columns)+":");
    builder.setPositiveButton(mContext.getString(R.string.Save), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        int numCols = numColsPicker.getValue();
        dialog.dismiss();
      
        // Only a changed count is sent; mNumCols keeps its value until the next showMenu.
        if (numCols != mNumCols)
        {
          sendMessage("Columns Changed", numCols);
        }
      }
    });
 
    builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        // Dismiss the dialog
        dialog.dismiss();
      }
    });
      
    AlertDialog alert = builder.create();
    alert.show();
  } 
 

  /**
   * Asks for confirmation and sends ("Reset All Colors", 0) on OK; the color fields kept here are
   * left as they are.
   */
  private void resetAllColors()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setMessage(mContext.getString(R.string.Reset_All_Colors));
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
         sendMessage("Reset All Colors", 0);
         dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
         dialog.dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  
  /**
   * Asks for confirmation and sends ("Reset All Buttons", 0) on OK; Cancel sends nothing.
   */
  private void resetAllButtons()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setMessage(mContext.getString(R.string.Reset_All_Buttons));
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
         sendMessage("Reset All Buttons", 0);
         dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
         dialog.dismiss();
      }
    });
    // Display the dialog
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  
  /**
   * Builds the dialog's checkbox in code, with no layout to inflate; the box starts on
   * mTipRoundOff.
   */
  private void setTipRoundOff()
  {
    // Create a layout dynamically that contains all the items for this dialog window
    LinearLayout layoutMain = new LinearLayout(mContext);
    final CheckBox roundOffCheckBox = new CheckBox(mContext);
    roundOffCheckBox.setText(mContext.getString(R.string.Round_tip_off));
    roundOffCheckBox.setChecked(mTipRoundOff);
     
    // Add the views to the layout 
    layoutMain.addView(roundOffCheckBox);
       
    // Create the dialog box that contains the Options Menu
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(layoutMain);
    builder.setIcon(R.drawable.ic_action_settings);
    builder.setTitle(mContext.getString(R.string.Tab_Rounding));
 
    // Add the "OK" button to the dialog
    builder.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        // Read the value of the checkbox
        boolean tipRoundOff = roundOffCheckBox.isChecked();
      
        // Dismiss the dialog
        dialog.dismiss();
      
        // Report the value that the user has selected (and only when changed)
        if (tipRoundOff != mTipRoundOff)
        {
          // Unlike the row and column dialogs, the field is updated before sending, so reopening
          // shows the new choice even without a setTipValues call.
          mTipRoundOff = tipRoundOff;
          sendMessage("Tip RoundOff", tipRoundOff);
        }
      }
    });
    // Add the "Cancel" button to the dialog
    builder.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
        {
        // Dismiss the dialog
        dialog.dismiss();
        }
    });
      
    // Display the dialog
    AlertDialog alert = builder.create();
    alert.show();
     
  } 
  
  
  /**
   * The percent picker covers 1 to 100. It starts at 25 while no percent is set (0) and at the
   * current percent otherwise.
   */
  private void setUserTipPercent()
    {
    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_usertip, null);
      
    // Get UI elements
    final NumberPicker tipPercentPicker = (NumberPicker)view.findViewById(R.id.TipPercentPicker);
    
    // Use the current Tip Percent as the initial value on the dialog box
    tipPercentPicker.setMinValue(1);
    tipPercentPicker.setMaxValue(100);
    if (mUserTipPercent == 0)
      {
      tipPercentPicker.setValue(25);
      }
    else
      {
      tipPercentPicker.setValue(mUserTipPercent);
      }
    tipPercentPicker.setEnabled(true);
    tipPercentPicker.setWrapSelectorWheel(false);
    tipPercentPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
      
    // Create the dialog box that contains the user tip picker
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setView(view);
    builder.setIcon(R.drawable.ic_action_settings);
    builder.setTitle(mContext.getString(R.string.Tip_Percent)+":");
 
    // Add the "Save" button to the dialog
    builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        int newTipPercent = tipPercentPicker.getValue();
        dialog.dismiss();
         
        // While mUserTipPercent is 0, the first Save always counts as a change because the picker
        // cannot reach 0. It therefore sends even when the user keeps the 25 shown.
        if (newTipPercent != mUserTipPercent)
        {
          mUserTipPercent = newTipPercent;
          sendMessage("Tip Percent", newTipPercent);
        }
      }
    });
    // Add the "Cancel" button to the dialog
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
        {
        // Dismiss the dialog
        dialog.dismiss();
        }
    });
      
    // Display the dialog
    AlertDialog alert = builder.create();
    alert.show();
     
    } // End of setUserTipPercent() method
  
  
  /**
   * Both overloads put the status under "status" and the value under "value". The receiver must
   * read "value" with getInt or getBoolean according to the status string.
   */
  private void sendMessage(String status, int value)
  {
    Bundle bundle = new Bundle();
    bundle.putString("status", status);
    bundle.putInt("value", value);
    Message msg = new Message();
    msg.setData(bundle);
    mHandler.sendMessage(msg);
  }
  
  
  /**
   * Boolean form, used for the show-empty and round-off settings. The Message carries no what
   * code, so receivers tell messages apart only by their status string.
   */
  private void sendMessage(String status, boolean value)
  {
    Bundle bundle = new Bundle();
    bundle.putString("status", status);
    bundle.putBoolean("value", value);
    Message msg = new Message();
    msg.setData(bundle);
    mHandler.sendMessage(msg);
  }
  
  
}
