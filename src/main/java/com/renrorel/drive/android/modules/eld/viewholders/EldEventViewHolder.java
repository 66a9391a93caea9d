/*
 * Binds one ELD event row. assignViews looks up every view once, and populateViews fills in the
 * views that exist from EldEventViewData and its EldEvent, so one holder serves layouts that
 * contain only some of these views. The event origin picks an icon and a label, and a HOS
 * violation replaces the icon with a red one. Measurement fields fall back to an "unknown" string
 * when null. The record status and the required-fields check choose the row background. Private
 * helpers set the icon and collapse the secondary-details and annotation views when they are
 * empty.
 */
package com.renrorel.drive.android.modules.eld.viewholders;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.text.DateFormat;

public class EldEventViewHolder extends RecyclerCellView<EldEventViewData> {

    private AppCompatImageView originImageView;
    private TextView originTextView;
    private TextView eventTypeTextView;
    private TextView locationTextView;
    private TextView engineHoursTextView;
    private TextView odometerTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView secondaryDetailsTextView;
    private TextView vehicleTextView;
    private TextView annotationTextView;
    private TextView eventCodeTextView;
    /**
     * rootCell is the whole item view and holds the row background; unlike the other fields, it is
     * used without a null check.
     */
    protected View rootCell;

    public EldEventViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void assignViews(View itemView) {
        // findViewById returns null for an id that the inflated layout lacks, which is why
        // populateViews checks most of these fields before using them.
        this.eventTypeTextView = itemView.findViewById(R.id.text_event_type);
        this.vehicleTextView = itemView.findViewById(R.id.text_vehicle);
        this.originTextView = itemView.findViewById(R.id.text_origin);
        this.originImageView = itemView.findViewById(R.id.image_view_origin);
        this.engineHoursTextView = itemView.findViewById(R.id.text_engine_hours);
        this.locationTextView = itemView.findViewById(R.id.text_location);
        this.odometerTextView = itemView.findViewById(R.id.text_odometer);
        this.timeTextView = itemView.findViewById(R.id.text_time);
        this.secondaryDetailsTextView = itemView.findViewById(R.id.text_view_secondary_details);
        this.annotationTextView = itemView.findViewById(R.id.text_view_annotation);
        this.eventCodeTextView = itemView.findViewById(R.id.text_event_code);
        this.dateTextView = itemView.findViewById(R.id.text_date);
        this.rootCell = itemView;
    }

    @Override
    protected void populateViews(EldEventViewData data, int position) {
        EldEvent event = data.getEldEvent();
        if (event.getEventOrigin() != null) {
            if (originImageView != null) {
                // A HOS violation takes priority over the origin, so the violation icon replaces
                // any origin icon.
                if (event.getHosViolation() != null) {
                    setIcon(R.drawable.ic_event_type_violation, Color.RED);
                } else {
                    if (event.getEventOrigin() != null) {
                        switch (event.getEventOrigin()) {
                            case "unidentified":
                                setIcon(R.drawable.ic_origin_unidentified, Color.WHITE);
                                break;
                            case "supervisor":
                                setIcon(R.drawable.ic_origin_supervisor, Color.WHITE);
                                break;
                            case "driver":
                                setIcon(R.drawable.ic_origin_driver, Color.WHITE);
                                break;
                            case "auto":
                                setIcon(R.drawable.ic_origin_auto, Color.WHITE);
                                break;
                            // For an origin string not listed here, the icon view is left exactly
                            // as it was.
                            default:
                                break;
                        }
                    }
                }
            }
            if (originTextView != null) {
                switch (event.getEventOrigin()) {
                    case "supervisor":
                        originTextView.setText(R.string.label_eld_origin_supervisor);
                        break;
                    case "driver":
                        originTextView.setText(R.string.label_eld_origin_driver);
                        break;
                    case "auto":
                        originTextView.setText(R.string.label_eld_origin_auto);
                        break;
                    // An unidentified event gets its own icon above but shares the auto label
                    // here.
                    case "unidentified":
                        originTextView.setText(R.string.label_eld_origin_auto);
                        break;
                    default:
                        originTextView.setText(R.string.unknown_short);
                }
            }
        } else {
            // With no origin, the icon appears only for a violation and is otherwise removed from
            // the layout with GONE.
            if (originImageView != null) {
                if (event.getHosViolation() != null) {
                    setIcon(R.drawable.ic_event_type_violation, Color.RED);
                } else {
                    originImageView.setVisibility(View.GONE);
                }
            }
            if (originTextView != null) {
                originTextView.setText(R.string.unknown_short);
            }
        }

        if (eventTypeTextView != null) {
            eventTypeTextView.setText(data.getEventTypeDetails());
        }
        if (vehicleTextView != null) {
            vehicleTextView.setText(event.getPrimaryVehicleName());
        }
        if (engineHoursTextView != null) {
            // A null engine time shows the short unknown string; otherwise the hours value is
            // printed with one decimal using String.format in the default locale.
            if (event.getVehicleTotalEngineTimeSeconds() == null) {
                engineHoursTextView.setText(R.string.unknown_short);
            } else {
                engineHoursTextView.setText(String.format("%.1f", DateHelper.secondsToHour(event.getVehicleTotalEngineTimeSeconds().doubleValue())));
            }
        }
        if (locationTextView != null) {
            // The VPL mark is prefixed only when the event has no position. Without address text,
            // the view is cleared to an empty string instead.
            String vplFlag = event.hasPosition() ? "" : context.getString(R.string.eld_vpl_mark);
            locationTextView.setText(event.getAddress() != null && event.getAddress().getText() != null ? StringHelper.join(" ", vplFlag,
                    event.getAddress().getText()) : "");
        }
        if (odometerTextView != null) {
            if (event.getVehicleTotalDistanceMeters() == null) {
                odometerTextView.setText(R.string.unknown_short);
            } else {
                // The meter total is divided by 1000 before conversion, so 150000 m is passed to
                // the helper as 150.0.
                odometerTextView.setText(DistanceHelper.convertDistanceFromMetric(itemView.getContext(), event.getVehicleTotalDistanceMeters().doubleValue() / 1000.0));
            }
        }
        if (timeTextView != null) {

            // For the latest status change, this view shows the device-locale date of the event
            // instead of a time of day. Otherwise it shows the hour format in the row's time zone,
            // or the unknown string when no zone is set.
            if (data.latestStatusChange()) {
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(view.getContext());
                timeTextView.setText(dateFormat.format(data.getEldEvent().getWhenOccurred()));
            } else {
                timeTextView.setText(data.getTimeZone() == null ? context.getString(R.string.unknown) :
                        EldDateHelper.getHourFormatter(data.getTimeZone()).format(data.getEldEvent().getWhenOccurred()));
            }
        }
        if (dateTextView != null && event != null) {
            dateTextView.setText(DateHelper.uiLogDate.format(event.getWhenOccurred()));
        }
        if (annotationTextView != null) {
            setupAnnotationTextView(event);
        }
        if (secondaryDetailsTextView != null) {
            setupSecondaryDetailsTextView(data);
        }
        if (eventCodeTextView != null) {
            if (event != null && event.getSequence() != null) {
                // Shows the sequence as hex followed by its decimal number; a hex of "1A" with
                // number 26 gives "0x1A (26)".
                eventCodeTextView.setText("0x" + event.getSequence().getHex() + " (" + event.getSequence().getNumber() + ")");
            } else {
                eventCodeTextView.setText("?");
            }
        }
        // The background is chosen in priority order: proposed records are highlighted, then rows
        // with invalid required fields get the warning background, and resource 0 clears any
        // background a previously bound row left on this view.
        if ("proposed".equals(event.getRecordStatus())) {
            rootCell.setBackgroundResource(R.drawable.list_focused_ibright);
        } else {
            if (!event.getRequiredFieldsValid()) {
                rootCell.setBackgroundResource(R.drawable.list_warning_ibright);
            } else {
                rootCell.setBackgroundResource(0);
            }
        }
    }

    /**
     * Making the view visible here undoes any GONE left by an earlier binding of this holder.
     */
    private void setIcon(int resId, int color) {
        originImageView.setImageResource(resId);
        originImageView.setColorFilter(color);
        originImageView.setVisibility(View.VISIBLE);
    }

    private void setupSecondaryDetailsTextView(EldEventViewData eventViewData) {
        // TextUtils.isEmpty is true for both null and "", so either case removes the view from the
        // layout.
        if (TextUtils.isEmpty(eventViewData.getEventSecondaryDetails())) {
            secondaryDetailsTextView.setVisibility(View.GONE);
        } else {
            secondaryDetailsTextView.setText(eventViewData.getEventSecondaryDetails());
            secondaryDetailsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAnnotationTextView(EldEvent event) {
        // The fold starts from null, so the first comment has no leading space; comments "A" and
        // "B" become "A B". If nothing is accumulated, the result stays null and the view is
        // hidden below.
        String annotationString = CollectionHelper.reduce(event.getAnnotations(), (eldAnnotation, o) -> o == null ? eldAnnotation.getComment() : o + " " + eldAnnotation.getComment(), null);

        if (TextUtils.isEmpty(annotationString)) {
            annotationTextView.setVisibility(View.GONE);
        } else {
            annotationTextView.setText(annotationString);
            annotationTextView.setVisibility(View.VISIBLE);
        }
    }
}
