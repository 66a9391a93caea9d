// Turns the driver's ELD events (JSON from the app) into the logs a rule's process(start, logs, timeZone)
// reads: one log per event, oldest first, with its time as a Date and its status flags as a list.
exports.parseDriverLogs = function (events) {
    var logs = [];
    for (var i = 0; i < (events || []).length; i++) {
        var event = events[i];
        var status = event.status || null;
        logs.push({
            id: event.id,
            eventType: event.eventType,
            time: new Date(event.whenOccurred),
            statusId: status ? status.id : null,
            ruleSetId: status ? status.ruleSetId : null,
            flags: status && status.flags ? status.flags : [],
            event: event
        });
    }
    logs.sort(function (a, b) { return a.time.getTime() - b.time.getTime(); });
    return logs;
};
