// Knockout binding "title": the bound value becomes the page's title.
ko.bindingHandlers.title = {
    update: function (element, valueAccessor) {
        document.title = ko.unwrap(valueAccessor()) || '';
    }
};
