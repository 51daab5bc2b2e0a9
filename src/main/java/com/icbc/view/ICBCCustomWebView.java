package com.icbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * WebView of the bank pages. Besides addJavascriptInterface it offers the page objects through
 * prompt("NAME.METHOD", "[args as JSON array]"), for systems whose JavaScript bridge is unsafe:
 * refreshWebView defines the NAME.METHOD functions in the page, handleJsPrompt runs the calls.
 */
public class ICBCCustomWebView extends WebView {

	private final HashMap<String, Object> jsObjects = new HashMap<String, Object>();

	public ICBCCustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		jsObjects.put(name, object);
		super.addJavascriptInterface(object, name);
	}

	/** Runs a NAME.METHOD prompt on the registered object; false when the prompt is not one. */
	public boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		int dot = message == null ? -1 : message.indexOf('.');
		Object target = dot < 0 ? null : jsObjects.get(message.substring(0, dot));
		if (target == null)
			return false;
		List<Object> args = JSON.parseArray(defaultValue == null || defaultValue.length() == 0 ? "[]" : defaultValue);
		for (Method m : target.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(message.substring(dot + 1)) || types.length != args.size()
					|| m.getAnnotation(JavascriptInterface.class) == null)
				continue;
			try {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String arg = String.valueOf(args.get(i));
					values[i] = types[i] == boolean.class ? (Object) Boolean.valueOf(arg) : types[i] == int.class ? (Object) Integer.valueOf(arg) : arg;
				}
				m.setAccessible(true);
				Object ret = m.invoke(target, values);
				result.confirm(ret == null ? "" : String.valueOf(ret));
			} catch (Exception e) {
				result.cancel();
			}
			return true;
		}
		return false;
	}

	/** Defines the prompt functions of every registered object in the current page. */
	public void refreshWebView() {
		StringBuilder js = new StringBuilder("javascript:");
		for (String name : jsObjects.keySet()) {
			js.append("window.").append(name).append("={};");
			for (Method m : jsObjects.get(name).getClass().getDeclaredMethods()) {
				js.append(name).append('.').append(m.getName()).append("=function(){return prompt('").append(name).append('.')
						.append(m.getName()).append("',JSON.stringify(Array.prototype.slice.call(arguments)));};");
			}
		}
		loadUrl(js.toString());
	}
}
