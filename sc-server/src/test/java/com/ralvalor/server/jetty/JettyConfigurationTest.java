/*
 * Checks how JettyConfiguration reads its webapp path: a folder or a war file gives the context
 * path from its name, and a path that does not exist is refused with an IServerException naming
 * it.
 */
package com.ralvalor.server.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.server.IServerException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JettyConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void contextPathComesFromTheFolderOrWarName() throws Exception {
        File dir = folder.newFolder("shop");
        JettyConfiguration forDir = new JettyConfiguration(dir.getPath(), 18090);
        assertEquals("/shop", forDir.getContextPath());
        assertEquals(dir.getPath(), forDir.getWebapp());
        // A folder fills only the webapp; war stays null.
        assertNull(forDir.getWar());
        assertEquals(18090, forDir.getPort());

        File war = folder.newFile("a.b.war");
        JettyConfiguration forWar = new JettyConfiguration(war.getPath(), 18090);
        // Only the trailing .war is cut, so a.b.war gives /a.b with its inner dot kept.
        assertEquals("/a.b", forWar.getContextPath());
        assertEquals(war.getPath(), forWar.getWar());
    }

    @Test
    public void missingPathIsRefusedWithThePath() {
        String missing = new File(folder.getRoot(), "missing").getPath();
        try {
            new JettyConfiguration(missing, 18090);
            fail("a missing webapp must be refused");
        } catch (IServerException e) {
            assertTrue(e.getMessage().contains(missing));
        }
    }
}
