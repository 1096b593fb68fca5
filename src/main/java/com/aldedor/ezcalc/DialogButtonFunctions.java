/*
 * Builds a two-level dialog for choosing which calculator keypad button a button should perform.
 * The outer dialog lists function categories. Tapping a category opens a second dialog with a grid
 * of that category's KeypadButtons, and tapping one closes both dialogs and reports the choice.
 * The "None" row reports KeypadButton.EMPTY without opening a grid. Every choice reaches the
 * registered OnSelectedListener as a Bundle holding a status string, the primary/secondary flag
 * recorded by showDialog, and the chosen button. The outer dialog is built once in the
 * constructor, so showDialog can be called repeatedly with a different flag each time.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;

@SuppressLint("ViewConstructor")
public class DialogButtonFunctions extends AlertDialog.Builder {
    
    // The active context.
    private Context mContext;
    
    /**
     * Outer category dialog, created once in the constructor. It is dismissed by its Cancel
     * button, by the "None" row, and by any selection in a sub-menu.
     */
    private AlertDialog mAlert;
    private ListView mListView;
    private HistoryAdapter mAdapter;
    
    /**
     * Defaults to true until showDialog sets it. sendMessage copies the current value into every
     * Bundle, so it must be set before the dialog is shown.
     */
    private boolean mIsPrimary = true;
    
    // Custom interface that enables onSelection
    public interface OnSelectedListener {
        /**
         * The Bundle carries "status" as a String, "isPrimary" as a boolean and "keypadButton" as
         * a Serializable.
         */
        void OnSelected(Bundle data);  
    }

    /**
     * Stays null until setOnSelectedListener is called. While it is null, sendMessage builds the
     * Bundle but delivers it nowhere.
     */
    private OnSelectedListener mSelectedListener;
    
    //Set Font for the display
    private static final Typeface mFont = EZcalcApp.DejaVuSansFont;
    
    // Define the positions of the function categories
    private static final int NONE_INT = 0,
                             DIGITS_INT = 1,
                             BASIC_INT = 2,
                             TRIG_INT = 3,
                             EXPONENT_INT = 4,
                             MEMORY_INT = 5,
                             TIP_INT = 6,
                             OTHER_INT = 7;
    
    // Define the buttons on each function category menu
    private static final KeypadButton[] DIGITS_LIST = {KeypadButton.ZERO,        KeypadButton.ONE,              KeypadButton.TWO,           KeypadButton.THREE,       KeypadButton.FOUR,
                                                        KeypadButton.FIVE,        KeypadButton.SIX,              KeypadButton.SEVEN,         KeypadButton.EIGHT,       KeypadButton.NINE,
                                                        KeypadButton.DECIMAL_SEP};

    /**
     * The array order is the grid order. createConstMenu maps a tapped cell at position i straight
     * back to list[i].
     */
    private static final KeypadButton[] BASIC_LIST = {KeypadButton.SIGN,        KeypadButton.PLUS,             KeypadButton.MINUS,         KeypadButton.MULTIPLY,    KeypadButton.DIV,
                                                       KeypadButton.CALCULATE,  KeypadButton.SHIFT,            KeypadButton.BACKSPACE,   KeypadButton.CLEAR_ENTRY, KeypadButton.CLEAR_ALL,
                                                       KeypadButton.LEFT_PARENS,KeypadButton.RIGHT_PARENS};

    private static final KeypadButton[] TRIG_LIST = {KeypadButton.TRIG,         KeypadButton.PI_VAL,           KeypadButton.SINE,          KeypadButton.COSINE,      KeypadButton.TANGENT,
                                                      KeypadButton.INVSINE,     KeypadButton.INVCOSINE,        KeypadButton.INVTANGENT,    KeypadButton.HYPER,       KeypadButton.E_VAL,
                                                      KeypadButton.HSINE,       KeypadButton.HCOSINE,          KeypadButton.HTANGENT,      KeypadButton.INVHSINE,    KeypadButton.INVHCOSINE, 
                                                      KeypadButton.INVHTANGENT};

    private static final KeypadButton[] EXPONENT_LIST = {KeypadButton.E_EXP,    KeypadButton.SQUARE,           KeypadButton.SQRT,          KeypadButton.X_TO_Y,      KeypadButton.ROOT,
                                                         KeypadButton.TEN_TO_X, KeypadButton.LOG_X,            KeypadButton.E_TO_X,        KeypadButton.LN_X};

    private static final KeypadButton[] MEMORY_LIST = {KeypadButton.M_STORE,    KeypadButton.M_RECALL,         KeypadButton.M_CLEAR,       KeypadButton.M_ADD,       KeypadButton.M_SUB,
                                                       KeypadButton.M_MULTI_STORE,KeypadButton.M_MULTI_RECALL};

    private static final KeypadButton[] TIP_LIST = {KeypadButton.TIP_10,       KeypadButton.TIP_15,           KeypadButton.TIP_18,        KeypadButton.TIP_20,      KeypadButton.TIP_USR};

    private static final KeypadButton[] OTHER_LIST = {KeypadButton.FACTORIAL,    KeypadButton.RECIPROC,       KeypadButton.PERM,          KeypadButton.COMBIN,      KeypadButton.PERCENT,
                                                      KeypadButton.HISTORY,      KeypadButton.CONV,           KeypadButton.CONSTANT,      KeypadButton.DIGITS,      KeypadButton.DECIMAL_MODE,
                                                      KeypadButton.ANGLE_MODE};

    /*****************************************************************************/
    /* Constructor:                                                              */
    /*****************************************************************************/

    public DialogButtonFunctions(Context context) {
        super(context);
        
        // The constructor and createConstMenu both cast this to Activity to reach its layout
        // inflater, so the context passed in must be an Activity.
        mContext = context;
        
        // Create and add the custom view to the builder.
        View dialogLayout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialogview_generic, null);
        // Values are in pixels: 20 on the left and right, none on the top or bottom.
        dialogLayout.setPadding(20, 0, 20, 0);
        setView(dialogLayout);

        // Add title and buttons.
        setIcon(R.drawable.ic_action_settings);
        setTitle("Button Function:");
        
        // Creates bottom button.
        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Closes the category dialog without reporting anything, so the listener is not
            // called.
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mAlert.dismiss();
            }
        });
        
        // The builder is fully configured before create(). The list set up below still appears in
        // the dialog because dialogLayout is the same view object the dialog now holds.
        mAlert = create();

        // Create the display functions list
        final Stack<String> mList = new Stack<String>();
        // The Stack is used only as an indexed list. Each add(index, ...) inserts at the current
        // end, because indices 0 to 7 arrive in ascending order. As a result, row i shows the
        // label whose constant equals i. Inserting out of order would throw, since add requires
        // index <= size().
        mList.add(NONE_INT,mContext.getString(R.string.None));
        mList.add(DIGITS_INT,mContext.getString(R.string.Digits));
        mList.add(BASIC_INT,mContext.getString(R.string.Basic));
        mList.add(TRIG_INT,mContext.getString(R.string.Trig_and_Hyper));
        mList.add(EXPONENT_INT,mContext.getString(R.string.Exp_and_Log));
        mList.add(MEMORY_INT,mContext.getString(R.string.Memory));
        mList.add(TIP_INT,mContext.getString(R.string.Tip_Percent));
        mList.add(OTHER_INT,mContext.getString(R.string.Other));

        mListView = (ListView) dialogLayout.findViewById(R.id.generic_list);
        // setList must run before setAdapter, because getCount and getView read the list as soon
        // as the ListView asks for rows.
        mAdapter = new HistoryAdapter();
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);

        // Define actions upon a click on an item.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match the category constants because of the insertion order above.
                // For example, tapping the third row (position 2) opens BASIC_LIST, titled with
                // mList.get(2).
                switch(position){
                    case NONE_INT:
                        // "None" reports EMPTY with the same status as a real pick, then closes
                        // the outer dialog directly.
                        sendMessage("Button Fcn", KeypadButton.EMPTY);
                        mAlert.dismiss();
                        break;

                    case DIGITS_INT:
                        createConstMenu(mList.get(DIGITS_INT), DIGITS_LIST);
                        break;

                    case BASIC_INT:
                        createConstMenu(mList.get(BASIC_INT), BASIC_LIST);
                        break;

                    case TRIG_INT:
                        createConstMenu(mList.get(TRIG_INT), TRIG_LIST);
                        break;

                    case EXPONENT_INT:
                        createConstMenu(mList.get(EXPONENT_INT), EXPONENT_LIST);
                        break;

                    case MEMORY_INT:
                        createConstMenu(mList.get(MEMORY_INT), MEMORY_LIST);
                        break;

                    case TIP_INT:
                        createConstMenu(mList.get(TIP_INT), TIP_LIST);
                        break;

                    case OTHER_INT:
                        createConstMenu(mList.get(OTHER_INT), OTHER_LIST);
                        break;
                }
            }
        });
    }

    /*****************************************************************************/
    /* Methods:                                                                  */
    /*****************************************************************************/
    
    //  Register the listener that receives the selected button.
    public void setOnSelectedListener(OnSelectedListener listener){
        mSelectedListener=listener; 
    }

    // Show the dialog for the primary or secondary button function.
    public void showDialog(boolean isPrimary){
        // The flag is stored before show(), so every selection made during this showing reports
        // it.
        mIsPrimary = isPrimary;
        mAlert.show();
    }

    /*********************************************************** 
     * Create the dialog message for a function category menu
     * 
     * @param title Title of the menu
     * @param list List of the buttons in the displayed menu
     ***********************************************************/
    private void createConstMenu(String title, final KeypadButton[] list){
        // A new view, adapter and dialog are built on each category tap, and none of them is
        // reused between taps.
        final View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.menu_conversions, null);
        final GridView listView = (GridView) dialogView.findViewById(R.id.constants_list);
        ConversionsAdapter adapter = new ConversionsAdapter((Activity) mContext, list);
        listView.setAdapter(adapter);

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        builder.setIcon(R.drawable.ic_action_settings);
        // The title is the category label followed by a colon.
        builder.setTitle(title+":");
        builder.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Closes only this grid dialog. The category list stays open so another
                    // category can be chosen.
                    dialog.dismiss();
                }
            }
        );

        // Create the dialog
        final AlertDialog alert = builder.create();

        // Define actions upon a click on an item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both dialogs are closed before the listener runs. The grid shows the array in
                // order, so position indexes directly into list.
                alert.dismiss();
                mAlert.dismiss();
                sendMessage("Button Fcn", list[position]);
            }
        });

        // Show the Dialog alert
        alert.show();
    }

    /* 
     * Send the selection back to the mSelectedListener.
     */
    private void sendMessage(String status,KeypadButton button) {
        // The status string is the same for every selection, including "None". The button value is
        // what tells the selections apart.
        Bundle b = new Bundle();
        b.putString("status", status);
        b.putBoolean("isPrimary", mIsPrimary);
        // mIsPrimary is read here at send time, so it reflects the most recent showDialog call.
        b.putSerializable("keypadButton",button);
        if(mSelectedListener != null){
            mSelectedListener.OnSelected(b);
        }
    }

    /*********************************************************** 
     * Adapter for a function category menu:
     ***********************************************************/
    private class ConversionsAdapter extends BaseAdapter {
        private Activity activity;
        private KeypadButton[] data;
        private LayoutInflater inflater=null;

        public ConversionsAdapter(Activity context, KeypadButton[] list){
            activity=context;
            data=list;
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            // Each button in the array gets exactly one grid cell.
            return data.length;
        }

        @Override
        public Object getItem(int position){
            // Returns the position, not the KeypadButton. Code that needs the button indexes the
            // array itself, as the click handler does.
            return position;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View vi=convertView;
            // A cell is inflated only when no recycled view is offered. The typeface and text are
            // reset on every call, so a reused cell never keeps an old label.
            if(convertView==null){
                vi = inflater.inflate(R.layout.item_menu_conversions, null);
            }

            final TextView name = (TextView)vi.findViewById(R.id.conversion_name);
            name.setTypeface(mFont);
            // Shows the button's own label text for this cell.
            name.setText(data[position].getText());        
            return vi;
        }
    }

    /*********************************************************** 
     * Adapter for the function categories list:
     ***********************************************************/
    private class HistoryAdapter extends BaseAdapter {
        /**
         * Holds the category labels supplied through setList, one row per element.
         */
        private Stack<String> data;

        public HistoryAdapter(){
        }

        public void setList(Stack<String> list){
            data=list;
        }

        @Override
        public int getCount(){
            return data.size();
        }

        @Override
        public Object getItem(int position){
            return position;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View vi=convertView;
            if(convertView==null){
                // Rows are plain TextViews created in code rather than inflated. The cast below
                // depends on every recycled view being one of these.
                vi = new TextView(mContext);
            }

            TextView value=(TextView)vi;
            value.setSingleLine();
            // Each row is limited to one line, and long labels are cut with a trailing ellipsis.
            value.setEllipsize(TextUtils.TruncateAt.END);
            value.setTypeface(mFont);
            // setTextSize(float) uses scaled pixels (sp), so this is 22sp.
            value.setTextSize(22);
            value.setText(data.get(position));         
            return vi;
        }
    }
}
