/*
 * Tests HistoryManager's saved logins: at most five entries, newest first, with one entry per user
 * name, and every change persisted. restarted() builds a new instance on the same preferences, so
 * each check reads the stored list back as the application's next start would. Writes go through
 * the singleton.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvirio.protocol.bean.LoginHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The application's start initialises HistoryManager; a "restart" is a new instance on the same preferences. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    private final HistoryManager history = HistoryManager.getInstance();

    private static LoginHistoryBean bean(String name, String pwd) {
        // Only the name and password vary; the uid and JWT are built from the name, so a restarted
        // instance's getValidJwtString can be checked.
        return new LoginHistoryBean(name, pwd, 1L, "1", "uid-" + name, "jwt-" + name);
    }

    private static HistoryManager restarted() {
        HistoryManager m = new HistoryManager();
        m.init(RuntimeEnvironment.getApplication());
        return m;
    }

    private static List<String> namesAndPwds(HistoryManager m) {
        List<String> out = new ArrayList<>();
        for (LoginHistoryBean b : m.getAll()) {
            out.add(b.getUserName() + "/" + b.getPwd());
        }
        return out;
    }

    @Test
    public void keepsFiveNewestFirstReplacingTheSameUserAcrossRestarts() {
        for (String name : new String[]{"a", "b", "c", "d", "e", "f"}) {
            history.update(bean(name, "p"));
        }
        // Six users were added and five kept: "a", the oldest, was dropped.
        assertEquals(Arrays.asList("f/p", "e/p", "d/p", "c/p", "b/p"), namesAndPwds(history));

        // Updating an existing user moves it to the front with its new password instead of adding
        // a second entry.
        history.update(bean("c", "new"));
        List<String> expected = Arrays.asList("c/new", "f/p", "e/p", "d/p", "b/p");
        assertEquals(expected, namesAndPwds(history));
        assertEquals("c", history.getLastest().getUserName());

        HistoryManager again = restarted();
        assertEquals(expected, namesAndPwds(again));
        assertEquals("jwt-c", again.getLastest().getValidJwtString());
    }

    @Test
    public void updatePwdDelAcountAndClearAllArePersisted() {
        history.update(bean("a", "p"));
        history.update(bean("b", "p"));
        history.update(bean("c", "p"));
        history.updatePwd("b", "changed");
        history.delAcount("c");
        // Unknown user names change nothing.
        history.updatePwd("nobody", "x");
        history.delAcount("nobody");
        assertEquals(Arrays.asList("b/changed", "a/p"), namesAndPwds(history));
        assertEquals(Arrays.asList("b/changed", "a/p"), namesAndPwds(restarted()));

        history.clearAll();
        assertFalse(history.hasHistory());
        assertFalse(restarted().hasHistory());
    }
}
