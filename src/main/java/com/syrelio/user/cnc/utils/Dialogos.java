/*
 * Shows modal dialogs through NiftyDialogBuilder with one shared look: white title, translucent
 * divider, the ribbonBackgroud colour, the app icon and a 500 ms animation using the effect the
 * caller passes. The three show methods differ only in content: two buttons, two buttons plus the
 * custom_view layout, or a single Aceptar button. Each show call stores its builder in the static
 * dialogBuilder field, and hide() dismisses the builder held there. hide() therefore acts on the
 * most recently shown dialog and needs at least one show call before it.
 */
package com.syrelio.user.cnc.utils;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.syrelio.user.cnc.R;

public class Dialogos {

	/**
	 * Stays null until the first show call runs, so calling hide() before that throws
	 * NullPointerException.
	 */
	private static NiftyDialogBuilder dialogBuilder;
	private static Effectstype effect;

	/**
	 * The two listeners are wired to Aceptar and Cancelar in that order. The cancelable flag only
	 * feeds isCancelableOnTouchOutside.
	 */
	public static void dialogShow(FragmentActivity context, String titulo, String message, Effectstype effect,
			View.OnClickListener aceptar, View.OnClickListener cancelar,boolean cancelable) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		    dialogBuilder
		      .withTitle(titulo)    
		      .withTitleColor("#FFFFFF")
		      .withDividerColor("#11000000")
		      .withMessage(message)
		      .withMessageColor("#FFFFFFFF")
		      .withDialogColor(context.getResources().getColor(R.color.ribbonBackgroud))
		      .withIcon(context.getResources().getDrawable(R.drawable.icon))
		      .isCancelableOnTouchOutside(cancelable)//true,false. Condition for the cancelation of the dialog
		      .withDuration(500)
		      .withEffect(effect)
		      .withButton1Text("Aceptar")
		      .withButton2Text("Cancelar")
		      .setButton1Click(aceptar)
		      .setButton2Click(cancelar)
		      .show();
	}

	/**
	 * Matches dialogShow but also inflates R.layout.custom_view with the application context. Its
	 * cancelable flag comes before the listeners, so the argument order differs from dialogShow.
	 */
	public static void dialogCustom(FragmentActivity context, String titulo, String message, Effectstype effect,
			boolean cancelables, View.OnClickListener aceptar,View.OnClickListener cancelar) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		    dialogBuilder
		      .withTitle(titulo)    
		      .withTitleColor("#FFFFFF")
		      .withDividerColor("#11000000")
		      .withMessage(message)
		      .withMessageColor("#FFFFFFFF")
		      .withDialogColor(context.getResources().getColor(R.color.ribbonBackgroud))
		      .withIcon(context.getResources().getDrawable(R.drawable.icon))
		      .isCancelableOnTouchOutside(cancelables)//true,false. Condition for the cancelation of the dialog
		      .withDuration(500)
		      .withEffect(effect)
		      .withButton1Text("Aceptar")
		      .withButton2Text("Cancelar")
		      .setCustomView(R.layout.custom_view, context.getApplicationContext())
		      .setButton1Click(aceptar)
		      .setButton2Click(cancelar)
		      .show();
	}

	/**
	 * Sets up only button 1, so the single listener runs from the Aceptar button.
	 */
	public static void dialogAviso(FragmentActivity context, String titulo, String message, Effectstype effect,
			boolean cancelables, View.OnClickListener aceptar) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		    dialogBuilder
		      .withTitle(titulo)    
		      .withTitleColor("#FFFFFF")
		      .withDividerColor("#11000000")
		      .withMessage(message)
		      .withMessageColor("#FFFFFFFF")
		      .withDialogColor(context.getResources().getColor(R.color.ribbonBackgroud))
		      .withIcon(context.getResources().getDrawable(R.drawable.icon))
		      .isCancelableOnTouchOutside(cancelables)
		      .withDuration(500)
		      .withEffect(effect)
		      .withButton1Text("Aceptar")
		      .setButton1Click(aceptar)
		      .show();
	}
	
	public static void hide(){
		// Acts on the shared field, so after several show calls only the latest builder is
		// dismissed.
		dialogBuilder.dismiss();
	}
	
}
