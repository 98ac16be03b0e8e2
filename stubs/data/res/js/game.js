// The bundled game: tells the wrapper once its script is loaded,
// and hears from it when the animation player ends.
function gameLoaded() {
	document.getElementById("status").textContent = "Ready, updated";
	if (window.app) app.onScriptLoaded();
}

function onAnimationEnd() {
	document.getElementById("status").textContent = "Back from the animation";
}
