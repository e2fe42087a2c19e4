/*
 * Opens the privacy-policy and personal-data screens from the channel list's menu and checks their
 * data-bound text content. One test drives a screen's lifecycle by hand to catch the loading state
 * before the text arrives. The other sets three values on the repository's LiveData by reflection
 * and checks how the binding shows each one. open returns a controller for the activity started by
 * the menu click, and rootBinding and content reach the layout's two bindings.
 * executePendingBindings is run before views are read, because bindings otherwise apply only on
 * the next frame.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.valsarex.limeiptw.Repositories.PersonRepository;
import com.valsarex.limeiptw.Repositories.PrivatePolicyRepository;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.databinding.ContentTextBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity menu -> PrivacyPolicyTextActivity / PersonTextActivity (data binding, view models). */
@RunWith(RobolectricTestRunner.class)
public class TextScreensTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    @Test
    public void menuTextScreensShowProgressThenTheirHtmlText() throws Exception {
        Activity channels = StandIn.startApp();
        // raw/privacy_policy is KOI8-R, raw/person UTF-8
        showsText(channels, R.id.action_privacy_policy, "Политика конфиденциальности", "Приложение показывает список телеканалов");
        showsText(channels, R.id.action_person, "Обработка персональных данных", "Приложение просит номер телефона");
    }

    /** Each view model maps its repository's states onto the screen: error text, null, empty success. */
    @Test
    public void textScreensShowTheStatesThatTheirRepositoryGives() throws Exception {
        Activity channels = StandIn.startApp();
        // Each screen gets its own repository's LiveData, so values set on it reach the screen
        // that observes it.
        screenStates(channels, R.id.action_privacy_policy, PrivatePolicyRepository.getInstance().getText());
        screenStates(channels, R.id.action_person, PersonRepository.getInstance().getText());
    }

    private static void showsText(Activity channels, int menuItem, String heading, String paragraph) throws Exception {
        // Stopping at started, short of resume, lets the progress state be checked before any text
        // is shown.
        ActivityController<? extends Activity> screen = open(channels, menuItem).create().start();
        ContentTextBinding content = content(screen.get());
        rootBinding(screen.get()).executePendingBindings(); // the frame that shows the loading state
        assertEquals(View.VISIBLE, content.progressBar.getVisibility());
        assertEquals(View.GONE, content.text.getVisibility());

        // Resuming and making the screen visible lets the text load; pump then waits, with a 10
        // 000 limit, for the text view to appear.
        screen.resume().visible();
        assertTrue(StandIn.pump(10_000, () -> content.text.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, content.progressBar.getVisibility());
        assertEquals(View.GONE, content.dataStateTextView.getVisibility());
        String shown = content.text.getText().toString();
        // The whole shown text is the assertion message, so a failing run prints what was actually
        // displayed.
        assertTrue(shown, shown.startsWith(heading) && shown.contains(paragraph));
        // No '<' left means the HTML was rendered into text rather than shown as markup.
        assertFalse(shown, shown.contains("<"));
        screen.pause().stop().destroy();
    }

    private static void screenStates(Activity channels, int menuItem, LiveData<Resource<String>> source) throws Exception {
        // setup drives the screen to resumed and visible. The wait makes sure the repository's own
        // value has been shown first, so the values set below replace it rather than race it.
        ActivityController<? extends Activity> screen = open(channels, menuItem).setup();
        ContentTextBinding content = content(screen.get());
        assertTrue(StandIn.pump(10_000, () -> content.text.getVisibility() == View.VISIBLE));
        // what ResourceMemoryService posts when a read fails, when it goes inactive, and for empty data
        Method setValue = LiveData.class.getDeclaredMethod("setValue", Object.class);
        setValue.setAccessible(true);

        setValue.invoke(source, Resource.error("java.io.IOException, msg: null", null));
        // Applies the new value now rather than on the next frame, so the visibility checks below
        // see it.
        rootBinding(screen.get()).executePendingBindings();
        assertEquals(View.VISIBLE, content.dataStateTextView.getVisibility());
        assertEquals("Ошибка: java.io.IOException, msg: null", content.dataStateTextView.getText().toString());
        assertEquals(View.GONE, content.text.getVisibility());
        assertEquals(View.GONE, content.progressBar.getVisibility());

        // The cast to Object passes null as the one argument; a bare null would be taken as a null
        // varargs array.
        setValue.invoke(source, (Object) null);
        rootBinding(screen.get()).executePendingBindings();
        assertEquals(screen.get().getString(R.string.no_get_data), content.dataStateTextView.getText().toString());

        // A success with null data still hides the state text, and the text view shows "null", the
        // string form of the missing data.
        setValue.invoke(source, Resource.success(null));
        rootBinding(screen.get()).executePendingBindings();
        assertEquals(View.GONE, content.dataStateTextView.getVisibility());
        assertEquals("null", content.text.getText().toString());
        screen.pause().stop().destroy();
    }

    private static ActivityController<? extends Activity> open(Activity channels, int menuItem) throws Exception {
        shadowOf(channels).clickMenuItem(menuItem);
        android.content.Intent intent = shadowOf(channels).getNextStartedActivity();
        // The started intent names its target class, so one helper opens either screen; the
        // controller goes through StandIn.track and comes back unstarted.
        return StandIn.track(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    private static ViewDataBinding rootBinding(Activity screen) {
        // The layout's root binding belongs to the first child of android.R.id.content, the
        // activity's content frame.
        return DataBindingUtil.getBinding(((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static ContentTextBinding content(Activity screen) {
        // The text content has its own binding, rooted at the scroll view's parent.
        return DataBindingUtil.getBinding((View) screen.findViewById(R.id.scrollView).getParent());
    }
}
