/*
 * Checks that an invitation starts as neither invite nor owner. It also checks that marking it an
 * invite makes isOwner report false, even after setIsOwner(true).
 */
package com.adobe.creativesdk.foundation.internal.collaboration.models;

import static org.junit.Assert.*;

import org.junit.Test;

public class AdobeCollaboratorInvitationTest {

    @Test
    public void ownerOnlyWhenNotAnInvite() {
        AdobeCollaboratorInvitation invitation = new AdobeCollaboratorInvitation() {
            @Override public String getEmail() { return "ann@example.com"; }
            @Override public String getID() { return "ann-1"; }
        };
        assertFalse(invitation.isInvite());
        assertFalse(invitation.isOwner());
        invitation.setIsOwner(true);
        assertTrue(invitation.isOwner());
        invitation.setIsInvite(true);
        // The invite flag wins over the owner flag set just before it.
        assertFalse(invitation.isOwner());
    }
}
