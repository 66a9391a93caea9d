// Module map of the rules page: main.js requires './rules/<id>' and './device' (scripts, '.js' added)
// and './data/user/<id>/eld-events' (the driver's events, served as JSON).
SystemJS.config({
    meta: {
        '*.json': { format: 'json' }
    },
    packages: {
        '.': { defaultExtension: 'js' },
        './data': { defaultExtension: 'json' }
    }
});
