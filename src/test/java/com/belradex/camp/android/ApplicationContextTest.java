package com.belradex.camp.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.context.ApplicationContextAttributeAdapter;
import com.belradex.camp.android.context.ApplicationContextBindingEvent;

/** ApplicationContext's listeners, registered from outside its package as the app's screens would. */
public class ApplicationContextTest {

	@Test
	public void aListenerOfAnAnonymousClassHearsAnAddedAttribute() {
		final List<String> heard = new ArrayList<String>();
		ApplicationContext context = ApplicationContext.getContext();
		context.addApplicationContextBindingListener(new ApplicationContextAttributeAdapter() {
			@Override
			public void attributeAdded(ApplicationContextBindingEvent event) {
				heard.add(event.getName());
			}
		});
		context.setAttribute("listener-test", "on");
		assertEquals(1, heard.size());
		assertEquals("listener-test", heard.get(0));
	}
}
