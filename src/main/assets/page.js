// Shared by the text and table pages the player loads in its web view: writes a page's text and
// table elements in one language, scrolls step by step when the player asks, and tells the app
// (its "Android" interface) once the script is ready.
function elementHtml(element, lang) {
    var content = element.langs && (element.langs[lang] || element.langs[Object.keys(element.langs)[0]]);
    if (!content) {
        return "";
    }
    if (element.type === "table") {
        var html = "<table><tr>";
        (content.columns || []).forEach(function (column) { html += "<th>" + column + "</th>"; });
        html += "</tr>";
        (content.data || []).forEach(function (row) {
            html += "<tr>" + row.map(function (cell) { return "<td>" + cell + "</td>"; }).join("") + "</tr>";
        });
        return html + "</table>";
    }
    return content.data || "";
}

function showPage(page, lang) {
    document.getElementById("content").innerHTML = (page.elements || []).map(function (element) {
        return elementHtml(element, lang);
    }).join("");
}

function scrollStep(x, y) {
    window.scrollBy({left: x * window.innerWidth * 0.8, top: y * window.innerHeight * 0.8, behavior: "smooth"});
}

function progressiveScrollTop() { window.scrollTo({top: 0, behavior: "smooth"}); }
function progressiveScrollBottom() { window.scrollTo({top: document.body.scrollHeight, behavior: "smooth"}); }
function progressiveScrollUp() { scrollStep(0, -1); }
function progressiveScrollDown() { scrollStep(0, 1); }
function progressiveScrollLeft() { scrollStep(-1, 0); }
function progressiveScrollRight() { scrollStep(1, 0); }

document.addEventListener("click", function () {
    if (window.Android) {
        Android.clickOnView();
    }
});

window.addEventListener("load", function () {
    if (window.Android) {
        Android.scriptLoaded();
    }
});
