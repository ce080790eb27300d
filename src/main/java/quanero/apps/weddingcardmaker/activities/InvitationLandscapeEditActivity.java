package quanero.apps.weddingcardmaker.activities;

/**
 * The editor of horizontal templates.
 */
public class InvitationLandscapeEditActivity extends InvitationEditActivity {
}
