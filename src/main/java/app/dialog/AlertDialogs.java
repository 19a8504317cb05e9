package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.core.common.UiStrings;

/**
 * Static helpers for simple dialogs and toasts. Every Action argument may be null; a null action
 * only lets the button dismiss the dialog.
 */
public class AlertDialogs
{

	/**
	 * {@link #showConfirm(Context, String, Action, Action)} without a cancel action.
	 */
	public static void showMessage( final Context context, final String str, final Action action )
	{
		// The cancel button is still shown, and pressing it only dismisses the dialog.
		showConfirm(context, str, action, null);
	}

	/**
	 * sadece bir onay d ymesi var
	 * 
	 * @param action
	 *            ok d ymesine bas nca al s ak deger
	 */
	public static void showOkDialog( final Context context, final String str, final Action action )
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(str);
		dialog.setPositiveButton(UiStrings.okMessage, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( final DialogInterface arg0, final int arg1 )
			{
				if ( action != null )
				{
					action.Do();
				}
			}
		});

		// Exceptions from show() are printed and then swallowed, so the caller cannot tell that no
		// dialog appeared.
		try
		{
			dialog.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * ok butonlu bir mesaj g sterir ve ok handlera al s r
	 * 
	 * @param action
	 *            ok butonu yap ld ktan sonra al sacak kod i cin
	 */
	public static void showMessageDialog( final Context context, final String message, final Action action )
	{

		showOkDialog(context, message, action);
	}

	public static void showConfirmById( final Context context, final int idStrRes, final Action onConfirm, final Action onCancel )
	{
		// The resource is resolved before the dialog is built, so an unknown id fails here.
		showConfirm(context,
			context.getString(idStrRes),
			onConfirm,
			onCancel);
	}

	/**
	 * ok cancel dialog acar ve sonucda al cak
	 * 
	 * @param onConfirm
	 *            ok d ymesine bas nca al s ak deger
	 * @param onCancel
	 *            d er button neye bas nca al s
	 */
	public static void showConfirm( final Context context, final String str, final Action onConfirm, final Action onCancel )
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(str);

		dialog.setPositiveButton(UiStrings.okMessage, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( final DialogInterface arg0, final int arg1 )
			{
				if ( onConfirm != null )
				{
					onConfirm.Do();
				}
			}
		});

		dialog.setNegativeButton(UiStrings.cancelMessage, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( final DialogInterface dialogInterface, final int i )
			{
				if ( onCancel != null )
				{
					onCancel.Do();
				}
			}
		});

		try
		{
			dialog.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Toast g sterir yani mesaj g sterdikten sonra kendili inden kapan r.
	 * 
	 * @param str
	 *            mesaj
	 */
	public static void showLongToast( Context context, String str )
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * The given EditText is set to a single line at text size 14 and becomes the dialog's view, so
	 * it must not already have a parent. Callers read its text in onConfirm through their own
	 * reference.
	 */
	public static void showInputDialog( final Context context, final String str, final Action onConfirm, final Action onCancel, EditText textField )
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(str);
		textField.setSingleLine();
		textField.setTextSize(14);
		ad.setView(textField);

		ad.setPositiveButton(UiStrings.okMessage, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( final DialogInterface arg0, final int arg1 )
			{
				if ( onConfirm != null )
				{
					onConfirm.Do();
				}
			}
		});

		ad.setNegativeButton(UiStrings.cancelMessage, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( final DialogInterface ar0, final int arg1 )
			{
				if ( onCancel != null )
				{
					onCancel.Do();
				}
			}
		});

		try
		{
			ad.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as showLongToast, since both use LENGTH_LONG.
	 */
	public static void showToast( Context context, String str )
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

}
