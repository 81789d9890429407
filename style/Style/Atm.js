/* Scripts called by the pages that AncestorTreeManager generates. */

/* Pages with two blocks (person page with ancestor chart, ancestor tree with circle chart):
   button "show2" shows block2, button "show1" shows block1. */
document.addEventListener("DOMContentLoaded", function () {
   const block1 = document.getElementById("block1");
   const block2 = document.getElementById("block2");
   if (block1 && block2) {
      block2.style.display = "none";
      const show1 = document.getElementById("show1");
      const show2 = document.getElementById("show2");
      if (show2) {
         show2.addEventListener("click", function () { block1.style.display = "none"; block2.style.display = ""; });
      }
      if (show1) {
         show1.addEventListener("click", function () { block2.style.display = "none"; block1.style.display = ""; });
      }
   }
   if (document.getElementById("box") && typeof data !== "undefined") {
      drawChart(data);
   }
});

/* Age of a living person today: the prefix, then whole years, or months or days for a baby.
   Month and day may be 0 when unknown. */
function calculateAge(prefix, day, month, year, dayText, daysText, monthText, monthsText) {
   const now = new Date();
   const birth = new Date(year, Math.max(month, 1) - 1, Math.max(day, 1));
   if (birth > now) {
      return "";
   }
   let years = now.getFullYear() - birth.getFullYear();
   let months = now.getMonth() - birth.getMonth();
   if (now.getDate() < birth.getDate()) {
      months--;
   }
   if (months < 0) {
      years--;
      months += 12;
   }
   if (years > 0) {
      return prefix + years;
   }
   if (months > 0) {
      return prefix + months + " " + (months === 1 ? monthText : monthsText);
   }
   const days = Math.floor((now - birth) / 86400000);
   return prefix + days + " " + (days === 1 ? dayText : daysText);
}

/* Ancestor circle chart: each ring is a generation, drawn from the "nodes" of the data. */
let chartRoot = null;
let chartZoom = 1;

function drawChart(node) {
   chartRoot = node;
   const box = document.getElementById("box");
   const size = 600;
   const depth = chartDepth(node);
   const ring = size / 2 / (depth + 1);
   let svg = '<svg xmlns="http://www.w3.org/2000/svg" viewBox="' + (-size / 2) + ' ' + (-size / 2) + ' ' + size + ' ' + size
      + '" style="transform: scale(' + chartZoom + ')">';
   svg += chartSegments(node, 0, 0, 2 * Math.PI, ring);
   svg += '</svg>';
   box.innerHTML = svg;
}

function chartDepth(node) {
   if (!node.nodes) {
      return 0;
   }
   return 1 + Math.max(chartDepth(node.nodes[0]), chartDepth(node.nodes[1]));
}

function chartSegments(node, level, start, end, ring) {
   const label = (node["given-name"] + " " + node["surname"]).trim();
   let svg;
   if (level === 0) {
      svg = '<circle r="' + ring + '" class="sex-' + node.sex + '"><title>' + label + ' ' + node["life-span"] + '</title></circle>';
   } else {
      const r1 = ring * level;
      const r2 = ring * (level + 1);
      const p = function (r, a) { return (r * Math.sin(a)).toFixed(1) + ' ' + (-r * Math.cos(a)).toFixed(1); };
      const large = end - start > Math.PI ? 1 : 0;
      svg = '<path class="sex-' + node.sex + '" d="M ' + p(r1, start) + ' L ' + p(r2, start)
         + ' A ' + r2 + ' ' + r2 + ' 0 ' + large + ' 1 ' + p(r2, end) + ' L ' + p(r1, end)
         + ' A ' + r1 + ' ' + r1 + ' 0 ' + large + ' 0 ' + p(r1, start) + ' Z"><title>' + label + ' '
         + node["life-span"] + '</title></path>';
   }
   if (node.nodes) {
      const middle = (start + end) / 2;
      svg += chartSegments(node.nodes[0], level + 1, start, middle, ring);
      svg += chartSegments(node.nodes[1], level + 1, middle, end, ring);
   }
   return svg;
}

function gotoRoot() {
   drawChart(data);
}

function reset() {
   chartZoom = 1;
   drawChart(chartRoot || data);
}

/* Slideshow over data: [{src, link, text}, ...], driven by the form on the page. */
function SlideShow(slides) {
   this.slides = slides;
   this.current = -1;
   this.timeout = 3000;
   this.timer = null;
   const select = document.getElementById("ss_select");
   if (select) {
      for (const slide of slides) {
         const option = document.createElement("option");
         option.text = slide.text;
         select.add(option);
      }
   }
   this.goto_slide(0);
}

SlideShow.prototype.goto_slide = function (index) {
   if (this.slides.length === 0) {
      return;
   }
   this.current = (index + this.slides.length) % this.slides.length;
   const slide = this.slides[this.current];
   document.getElementById("ss_image").src = slide.src;
   document.getElementById("ss_link").href = slide.link;
   document.getElementById("ss_text").textContent = slide.text;
   const select = document.getElementById("ss_select");
   if (select) {
      select.selectedIndex = this.current;
   }
};

SlideShow.prototype.next = function () { this.goto_slide(this.current + 1); };

SlideShow.prototype.previous = function () { this.goto_slide(this.current - 1); };

SlideShow.prototype.play = function () {
   const show = this;
   this.pause();
   this.timer = setTimeout(function () { show.next(); show.play(); }, this.timeout);
};

SlideShow.prototype.pause = function () {
   if (this.timer !== null) {
      clearTimeout(this.timer);
      this.timer = null;
   }
};

/* Scan page: shows the entry of data named by ?id=..., its title, scans and text lines. */
function showScanEntry() {
   const id = new URLSearchParams(window.location.search).get("id");
   const viewer = document.getElementById("scan-viewer");
   if (!viewer || typeof data === "undefined") {
      return;
   }
   const entry = id ? data[id] : data[Object.keys(data)[0]];
   if (!entry) {
      return;
   }
   let html = "";
   if (entry.title) {
      html += "<h2>" + entry.title + "</h2>";
   }
   for (const line of entry.text) {
      html += "<p>" + line + "</p>";
   }
   for (const scan of entry.scans) {
      html += '<p><a href="' + scan + '"><img class="scan" src="' + scan + '" alt=""></a></p>';
   }
   viewer.innerHTML = html;
}
