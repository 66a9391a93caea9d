// done(error, result) hands the outcome of the run to the app through the "host" bridge:
// the error as text, the result as JSON.
function done(error, result) {
    var message = null;
    if (error) {
        message = String(error.stack || error.message || error);
    }
    host.callback(message, message ? null : JSON.stringify(result === undefined ? null : result));
}
