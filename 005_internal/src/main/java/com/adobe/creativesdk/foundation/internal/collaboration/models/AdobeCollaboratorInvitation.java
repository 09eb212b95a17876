/*
 * Abstract collaborator entry: subclasses supply email and ID, while the invite and owner flags
 * are stored here.
 */
package com.adobe.creativesdk.foundation.internal.collaboration.models;

public abstract class AdobeCollaboratorInvitation {


    public abstract String getEmail();
    public abstract String getID();

    public boolean isInvite() {
        return isInvite;
    }

    public void setIsInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    private boolean isInvite;

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    private boolean isOwner;

    public boolean isOwner()
    {
        // An invitation never counts as owner, whatever the stored owner flag says.
        return !isInvite() && this.isOwner;
    }
}
