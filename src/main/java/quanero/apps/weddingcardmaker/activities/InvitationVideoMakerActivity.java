package quanero.apps.weddingcardmaker.activities;

/**
 * Makes an invitation video from a template.
 */
public class InvitationVideoMakerActivity extends InvitationEditActivity {
}
