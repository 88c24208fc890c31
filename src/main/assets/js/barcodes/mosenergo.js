// Мосэнергосбыт: 20 digits = account (8) + period MMYY (4) + amount in kopecks (8).
var barcodeModules = barcodeModules || {};
barcodeModules.mosenergo = function (text) {
    var m = /^(\d{8})((?:0[1-9]|1[0-2])\d\d)(\d{6})(\d\d)$/.exec(text);
    if (!m) {
        return null;
    }
    return {account: m[1], period: m[2], amount: String(parseInt(m[3], 10)) + "." + m[4]};
};
