/*
 * Holds the XML request strings sent to the device: login, driver sign-in, poke channel setup and
 * acknowledgements, and subscribe or unsubscribe requests for vehicle channels. Most are built
 * with xmlRequest and xmlSubscription, which static initializers can call at class load because
 * they read no fields. Strings containing %s are format templates that need the value filled in,
 * for example with String.format, before sending.
 */
package com.norlebex.drive.telematicservice.ibright;

import com.norlebex.drive.lib.helpers.ArrayHelper;

import java.util.UUID;

public final class IBrightConstant
{
    /**
     * Format template: the %s is the request id.
     */
    public static final String COMMAND_ELD_UNIDENTIFIED_END = "<request id=\"%s\"><notify-queue/></request>\n";

    public static final int UERE = 5;
    /**
     * Format template that takes an identifier and then a name, in that order.
     */
    public static final String IDENTITY_FORMAT = "<identity type=\"android\" identifier=\"%s\" name=\"%s\" />\n";
    public static final String BEGIN_XML = "<data>\n";

    public static final UUID CUSTOM_IBRIGHT_SERVICE_UUID = UUID.fromString("c3ce3ed0-887d-11e3-baa7-0800200c9a66");

    private IBrightConstant()
    {

    }

    /**
     * Has the same request id and body as POKE_CREATE_NAMESPACE_XML except for a space before one
     * closing slash, and is written literally rather than through xmlRequest.
     */
    public static final String POKE_CREATE_XML = "<request id=\"poke_create\"><poke-create namespace=\"mdt\"><channel name=\"driverid\" type=\"STRING\" /></poke-create></request>\n";

    public static final String LOGIN_XML = xmlRequest("login", "<login name=\"demo-client\" password=\"YOUR_PASSWORD\"/>");

    /**
     * The %s becomes the value sampled on mdt.driverid.
     */
    public static final String POKE_DRIVER_ID_XML = xmlRequest("driver_sign_in",
            "<poke><sample channel=\"mdt.driverid\" value=\"%s\"/></poke>");

    public static final String POKE_CREATE_NAMESPACE_XML = xmlRequest("poke_create",
            "<poke-create namespace=\"mdt\"><channel name=\"driverid\" type=\"STRING\"/></poke-create>");

    public static final String POKE_CREATE_NOTIFICATION_CHANNEL_XML = xmlRequest("poke_notification",
            "<poke-create time=\"5\" namespace=\"mdt\"><channel name=\"driverid\" type=\"STRING\" /><channel name=\"notificationack\" type=\"STRING\" /></poke-create>");

    /**
     * The %s becomes the value sampled on mdt.notificationack.
     */
    public static final String POKE_NOTIFICATION_ACK_XML = xmlRequest("notification_ack",
            "<poke time=\"10\"><sample channel=\"mdt.notificationack\" value=\"%s\"/></poke>");

    /**
     * Unlike the strings built by xmlRequest, this literal has no trailing newline.
     */
    public static final String UNSUBSCRIBE_ELD = "<request id=\"unsub-eld\"><unsubscribe name=\"ibd_eld\"/></request>";
    /**
     * One request with id ibd_eld carries seven subscribe elements. The first, with oneShot(1),
     * covers the eld, pos and driver channels by wildcard.
     */
    public static final String SUBSCRIPTION_ELD =
            xmlRequest("ibd_eld",
                    xmlSubscription("eld_initial_state", "oneShot(1)", "eld.*, pos.*, driver.*"),
                    xmlSubscription("eld_distance", "limit(change(eld.distance), 2)", "eld.distance"),
                    xmlSubscription("eld_enginehours", "limit(change(eld.enginehours), 2)", "eld.enginehours"),
                    xmlSubscription("eld_enginerunning", "limit(change(eld.enginerunning), 2)", "eld.enginerunning"),
                    xmlSubscription("eld_vin", "limit(change(eld.vin), 2)", "eld.vin"),
                    xmlSubscription("ibd_motion", "anyOf(oneShot(1), change(eld.motion))", "eld.motion[name=motion.moving]"),
                    xmlSubscription("eld_notification", "notification.update", "notification.*")
            );

    /**
     * Names the subscription ibd_motion, which is the name used both by SUBSCRIPTION_MOTION and by
     * one element inside SUBSCRIPTION_ELD.
     */
    public static final String UNSUBSCRIBE_MOTION = "<request id=\"unsub-motion\"><unsubscribe name=\"ibd_motion\"/></request>";
    public static final String SUBSCRIPTION_MOTION =
            "<request id=\"ibd_motion\"><subscribe name=\"ibd_motion\" trigger=\"anyOf(oneShot(1), change(motion.moving))\" channels=\"motion.moving\" /></request>\n";

    public static final String UNSUBSCRIBE_ENGINE_HOURS = "<request id=\"unsub-enginehours\"><unsubscribe name=\"ibd_enginehours\"/></request>";

    public static final String SUBSCRIPTION_ENGINE_HOURS =
            "<request id=\"ibd_enginehours\"><subscribe name=\"ibd_enginehours\" trigger=\"anyOf(oneShot(1), limit(change(engine.hours), 2))\" channels=\"engine.hours\" /></request>\n";

    /**
     * The trigger picks timer(10) or timer(60) depending on motion.moving, alongside a change
     * trigger on the same channel.
     */
    public static final String SUBSCRIPTION_POSITION =
            "<request id=\"ibd_position\"><subscribe name=\"ibd_position\" trigger=\"anyOf(oneShot(1), change(motion.moving), motion.moving ? timer(10) : timer(60))\" channels=\"latitude, longitude, odometer, gps.hdop, gps.satellitesused, geofence.inside.names\" /></request>\n";

    public static final String SUBSCRIPTION_DALLAS_ID =
            "<request id=\"ibd_ibutton\"><subscribe name=\"ibd_ibutton\" trigger=\"anyOf(oneShot(1), update(driver.id))\" channels=\"driver.id, driver.signedon\" /></request>\n";

    public static final String SUBSCRIPTION_ODOMETER =
            "<request id=\"ibd_odometer\"><subscribe name=\"ibd_odometer\" trigger=\"anyOf(oneShot(1), limit(change(odometer), 2))\" channels=\"odometer\" /></request>\n";

    public static final String SUBSCRIPTION_VEHICLE_SPEED =
            "<request id=\"ibd_vehicle_speed\"><subscribe name=\"ibd_vehicle_speed\" trigger=\"anyOf(oneShot(1), limit(change(speed.kmph), 2))\" channels=\"speed.kmph\" /></request>\n";

    public static final String SUBSCRIPTION_IGNITION_ON =
            "<request id=\"ibd_ignition_on\"><subscribe name=\"ibd_ignition_on\" trigger=\"anyOf(oneShot(1), change(ignitionOn.active))\" channels=\"ignitionOn.active\" /></request>\n";

    public static final String SUBSCRIPTION_ENGINE_RUNNING =
            "<request id=\"ibd_engine_running\"><subscribe name=\"ibd_engine_running\" trigger=\"anyOf(oneShot(1), change(engine.running))\" channels=\"engine.running\" /></request>\n";

    /**
     * Carries the same position channels as SUBSCRIPTION_POSITION plus geofence.name, but fires on
     * changes to geofence.inside.names.
     */
    public static final String SUBSCRIPTION_GEOFENCE =
            "<request id=\"ibd_geofence\"><subscribe name=\"ibd_geofence\" trigger=\"anyOf(oneShot(1), change(geofence.inside.names))\" channels=\"latitude, longitude, odometer, gps.hdop, gps.satellitesused, geofence.name, geofence.inside.names\" /></request>\n";

    public static final String SUBSCRIPTION_ENGINE_SPEED =
            "<request id=\"ibd_engine_speed\"><subscribe name=\"ibd_engine_speed\" trigger=\"anyOf(oneShot(1), limit(change(rpm), 2))\" channels=\"rpm\" /></request>\n";

    public static final String SUBSCRIPTION_FUEL_LEVEL =
            "<request id=\"ibd_fuel_level\"><subscribe name=\"ibd_fuel_level\" trigger=\"anyOf(oneShot(1), limit(change(fuel.level), 60))\" channels=\"fuel.level\" /></request>\n";

    public static final String SUBSCRIPTION_EDR_DISTANCE =
            "<request id=\"ibd_edr_distance\"><subscribe name=\"ibd_edr_distance\" trigger=\"anyOf(oneShot(1), limit(change(edr.distance), 2))\" channels=\"edr.distance\" /></request>\n";

    /**
     * Wraps the body fragments, in argument order, in a request element with the given id and ends
     * it with a newline. The fragments are passed to ArrayHelper.toString with an empty separator.
     * The id is inserted as given, with no escaping.
     */
    public static String xmlRequest(String requestId, String ...xmlBody)
    {
        return "<request id=\"" + requestId + "\">" + ArrayHelper.toString(xmlBody, "") + "</request>\n";
    }

    /**
     * Builds one self-closing subscribe element. Name, trigger and channels go into attributes
     * verbatim, so they must not contain double quotes.
     */
    public static String xmlSubscription(String name, String trigger, String channels)
    {
        return "<subscribe name=\"" + name + "\" trigger=\"" + trigger + "\" channels=\"" + channels + "\"/>";
    }
}
